package com.zalrarex.pctheme.messengertheme.themelavender;

import android.app.Application;
import android.os.Environment;

/**
 * The application. Its settings are plain fields, read where they are used.
 */
public class App extends Application {
    private static App seft;
    // The package of the messenger app that reads Messenging_source.
    public String appName = "com.z.messenger";
    // The theme list, and the store page that a theme's package is appended to.
    public String api_list = "http://127.0.0.1:8080/themes";
    public String api_store = "https://play.google.com/store/apps/details?id=";
    public String pathName;

    public static App getSeft() {
        return seft;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        seft = this;
        pathName = Environment.getExternalStorageDirectory() + "/Messenging_source/";
    }
}
