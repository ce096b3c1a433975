/*
 * Wraps a list of themes as the payload of an event.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.model;

import java.util.ArrayList;

public class Event {
    public ArrayList<ItemTheme> arrayList;

    public Event(ArrayList<ItemTheme> arrayList) {
        this.arrayList = arrayList;
    }
}
