/*
 * Lazily created singleton of utilities that use App.getSeft() as their Context. Theme state lives
 * on external storage: entries in Messenging_source named after a theme package count as
 * installed, and config.txt there records the applied theme. startApply writes this app's folder
 * path into config.txt and startCancel deletes it; both broadcast com.z.action.changetheme, and
 * checkApply reads the file back. getItemTheme turns one JSON object into an ItemTheme and marks
 * it installed through checkThemeInstall, whose directory listing is cached after its first
 * success. The rest checks connectivity, opens a store listing or an installed app, and reports
 * display metrics.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.ultils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrarex.pctheme.messengertheme.themelavender.App;
import com.zalrarex.pctheme.messengertheme.themelavender.R;
import com.zalrarex.pctheme.messengertheme.themelavender.model.ItemTheme;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper {
    /**
     * Created by the first getIntance call and reused afterwards.
     */
    private static Helper Intance;
    /**
     * Resolved when the singleton is built, so App.getSeft() must already return the application
     * by then.
     */
    private WindowManager windowManager = (WindowManager) App.getSeft().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Directory listing cached by checkThemeInstall; this class never refreshes it once filled.
     */
    public String[] listFile;

    public static Helper getIntance() {
        if (Intance == null)
            Intance = new Helper();
        return Intance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) App.getSeft().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * True only when the first line of config.txt contains this app's package name; a missing
     * file, a read error or an empty file all end in false.
     */
    public boolean checkApply() {
        boolean is = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String re = reader.readLine();
            reader.close();
            if (re.contains(App.getSeft().getPackageName()))
                is = true;
        } catch (Exception e) {

        }
        return is;
    }

    public boolean checkThemeInstall(String pkg) {
        if (listFile == null) {
            File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/");
            listFile = file.list();
        }
        // list() gives null when the folder is missing or unreadable; listFile then stays null, so
        // the next call lists again.
        if (listFile == null)
            return false;
        for (int i = 0; i < listFile.length; i++) {
            Log.e("list file:", listFile[i]);
            // Exact, case-sensitive match of the whole entry name.
            if (pkg.equals(listFile[i]))
                return true;
        }
        return false;
    }

    /**
     * Returns true at once when a package equal to appName, ignoring case, is installed; otherwise
     * shows a dialog and returns false without waiting for the choice.
     */
    public boolean checkInstallApps(final Activity context) {
        final List<PackageInfo> list = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo p : list) {
            if (p.packageName.equalsIgnoreCase(App.getSeft().appName))
                return true;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_theme);
        // A failed image load is ignored so the dialog still shows.
        try {
            ImageView imageView = dialog.findViewById(R.id.im);
            Glide.with(context).load(R.drawable.pop_ask).into(imageView);
        } catch (Exception e) {
        }
        // Backing out of the dialog or pressing cancel finishes the calling activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                context.finish();
            }
        });
        FrameLayout cancel = dialog.findViewById(R.id.cancel);
        FrameLayout ins = dialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });
        ins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing and leaves the dialog showing.
                goToStrore(App.getSeft().appName);

            }
        });
        dialog.show();
        return false;
    }

    /**
     * Tries the market scheme first and falls back to the store's web page when no app handles it.
     */
    public void goToStrore(String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the activity is started from the application context, not
        // an Activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            App.getSeft().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getSeft().startActivity(intent);

        }
    }

    /**
     * Opens the package's launch activity in a new task, again from the application context.
     */
    public void goToApps(String pkg) {
        Intent LaunchIntent = App.getSeft().getPackageManager().getLaunchIntentForPackage(pkg);
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getSeft().startActivity(LaunchIntent);
    }

    /**
     * Fills a new DisplayMetrics from the default display on each call.
     */
    public DisplayMetrics getDisplayMetric() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public void startCancel() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        // Broadcasts only when a config existed, so cancelling twice sends one broadcast.
        if (file.exists()) {
            file.delete();
            App.getSeft().sendBroadcast(new Intent("com.z.action.changetheme"));
        }
    }

    public void startApply() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        // Parent folders are created so FileWriter can create config.txt.
        if (!file.exists())
            file.getParentFile().mkdirs();
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            // FileWriter overwrites, leaving one line: this app's folder path with a trailing
            // slash, which checkApply matches by package name.
            writer.write(Environment.getExternalStorageDirectory() + "/Messenging_source/" + App.getSeft().getPackageName() + "/");
            writer.close();
            App.getSeft().sendBroadcast(new Intent("com.z.action.changetheme"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing name or pkg becomes an empty string and a missing icon stays null;
     * {"name":"A","icon":["x","y"]} gives name A, pkg "" and two icons. Any JSON error makes it
     * return null.
     */
    public ItemTheme getItemTheme(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ItemTheme itemTheme = null;
        String name = "";
        String pkg = "";
        String[] icon = null;
        try {
           if(jsonObject.has("name"))
               name = jsonObject.getString("name");
           if(jsonObject.has("pkg"))
               pkg = jsonObject.getString("pkg");
           if(jsonObject.has("icon")){
               JSONArray arrayIcon = jsonObject.getJSONArray("icon");
               icon = new String[arrayIcon.length()];
               for(int i = 0;i<arrayIcon.length();i++){
                   icon[i] = arrayIcon.getString(i);
               }
           }
            itemTheme = new ItemTheme(name, pkg, icon);
            itemTheme.iSInstall = checkThemeInstall(pkg);
            Log.e("THEMEEEEEEEE", "theme load:" + name);
        } catch (Exception e) {
            Log.e("errrrrrrrrr", "parser itemtheme" + e.toString());
        }
        return itemTheme;
    }

    /**
     * True when an entry at pathName followed by this package name exists; unlike
     * checkThemeInstall nothing is cached.
     */
    public  boolean checkInstall(){
        File file = new File(App.getSeft().pathName+App.getSeft().getPackageName());
        if(file.exists())
            return true;
        return false;
    }

}
