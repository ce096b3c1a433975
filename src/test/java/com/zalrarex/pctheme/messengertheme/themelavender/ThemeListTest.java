package com.zalrarex.pctheme.messengertheme.themelavender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThemeListTest extends AppCase {

    @Test
    public void startShowsTheFirstTenThatTheStoreHolds() throws Exception {
        addThemes(12);
        themes.getJSONObject(2).put("pkg", App.getSeft().getPackageName());
        store.remove("p5");
        MainActivity activity = start();
        RecyclerView rList = activity.findViewById(R.id.rList);
        waitFor(() -> rList.getAdapter().getItemCount() == 8);
        assertEquals(View.GONE, activity.findViewById(R.id.frLoad).getVisibility());
        assertEquals(Arrays.asList("Theme 0", "Theme 1", "Theme 3", "Theme 4", "Theme 6", "Theme 7", "Theme 8", "Theme 9"),
                shown(rList).subList(0, 8));
    }
}
