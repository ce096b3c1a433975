/*
 * Checks the main screen outside the grid. Tests cover the dialog shown when the messenger package
 * is absent, and the apply control's round trip through config.txt with its change-theme
 * broadcasts. Two Helper calls, checkInstall and getItemTheme, are also checked on their own.
 */
package com.zalrarex.pctheme.messengertheme.themelavender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrarex.pctheme.messengertheme.themelavender.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppCase {

    @Test
    public void withoutTheMessengerADialogOffersItsStorePageOrLeaves() throws Exception {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView im = dialog.findViewById(R.id.im);
        // Waits for the dialog's image so the dialog is fully set up before its buttons are
        // tapped.
        waitFor(() -> im.getDrawable() != null);
        dialog.findViewById(R.id.ok).performClick();
        // The ok button must open the store through a market: URI built from appName, not through
        // App's api_store.
        assertEquals(Uri.parse("market://details?id=" + App.getSeft().appName),
                shadowOf(App.getSeft()).getNextStartedActivity().getData());
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        // A second activity checks that cancelling the dialog, as back would, leaves the app just
        // as the cancel button does.
        MainActivity second = start();
        ShadowDialog.getLatestDialog().cancel();
        waitFor(second::isFinishing);
    }

    @Test
    public void withTheMessengerNoDialogShows() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = App.getSeft().appName;
        // Installing a package named appName in the shadow package manager is enough to keep the
        // dialog away.
        shadowOf(App.getSeft().getPackageManager()).installPackage(messenger);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theControlAppliesThenRemovesThisTheme() throws Exception {
        MainActivity activity = start();
        Button apply = activity.findViewById(R.id.apply);
        File config = new File(App.getSeft().pathName + "config.txt");
        assertEquals(activity.getString(R.string.apply), apply.getText().toString());
        apply.performClick();
        // Applying writes a single path as config.txt's first line: pathName, then this app's
        // package name, then a slash.
        assertEquals(App.getSeft().pathName + App.getSeft().getPackageName() + "/", Files.readAllLines(config.toPath()).get(0));
        assertEquals(activity.getString(R.string.remove), apply.getText().toString());
        apply.performClick();
        assertFalse(config.exists());
        assertEquals(activity.getString(R.string.apply), apply.getText().toString());
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(App.getSeft()).getBroadcastIntents())
            sent.add(intent.getAction());
        // Exactly two broadcasts are expected, one for applying and one for removing, both with
        // the same action.
        assertEquals(List.of("com.z.action.changetheme", "com.z.action.changetheme"), sent);
    }

    @Test
    public void checkInstallLooksForThisThemesFolder() {
        assertFalse(Helper.getIntance().checkInstall());
        // mkdirs must succeed, so the folder must not exist before this; checkInstall then finds
        // pathName plus this app's package name.
        assertTrue(new File(App.getSeft().pathName + App.getSeft().getPackageName()).mkdirs());
        assertTrue(Helper.getIntance().checkInstall());
    }

    @Test
    public void getItemThemeFillsWhatIsMissingAndRefusesWhatItCannotRead() throws Exception {
        // An object with no keys still yields an item, with empty strings for name and pkg and a
        // null icon array.
        ItemTheme empty = Helper.getIntance().getItemTheme(new JSONObject());
        assertEquals("", empty.name);
        assertEquals("", empty.pkg);
        assertNull(empty.icon);
        assertNull(Helper.getIntance().getItemTheme(null));
        // A non-array "icon" makes the whole item null, not just its icons.
        assertNull(Helper.getIntance().getItemTheme(new JSONObject().put("icon", "none")));
    }
}
