package com.zalrarex.pctheme.messengertheme.themelavender;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: launches MainActivity, as Android would, against the stand-in in stubs/,
 * waits until the theme list shows, and prints what the screen shows. Surefire's own run leaves it
 * out, since it needs the stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        App.getSeft().api_store = "http://127.0.0.1:8080/store?id=";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rList = activity.findViewById(R.id.rList);
        AppCase.waitFor(() -> rList.getChildCount() > 0 || activity.findViewById(R.id.frRefresh).getVisibility() == View.VISIBLE);
        System.out.println("The screen:");
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("Over it, a dialog:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println(indent + "(an image)");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
