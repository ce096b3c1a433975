/*
 * One theme: name, package, icon strings and flags for install state and icon display;
 * Serializable so it can travel in Bundles and Intents.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.model;

import java.io.Serializable;

public class ItemTheme implements Serializable {
    public String name, pkg;
    public boolean isShowIcon;
    /**
     * Set by Helper.getItemTheme from whether an entry named after pkg exists in
     * Messenging_source.
     */
    public boolean iSInstall;
    public String[] icon;

    public ItemTheme(String name, String pkg,String[] icon) {
        this.name = name;
        this.pkg = pkg;
        this.icon =icon;
    }
}
