/*
 * Drives the grid against the test server. Tests cover which themes the first page shows, paging
 * through the loading row, and the refresh panel after failed, unreadable or offline loads. They
 * also cover what a tap on a theme does. Tests wait on item counts and laid-out names rather than
 * fixed delays, because pages arrive from work on other threads.
 */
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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThemeListTest extends AppCase {

    @Test
    public void startShowsTheFirstTenThatTheStoreHolds() throws Exception {
        addThemes(12);
        // Theme 2 gets this app's own package and p5 is dropped from store, so eight of the first
        // ten remain: 0, 1, 3, 4, 6, 7, 8 and 9. A count of 8 shows the first page is cut from the
        // first ten entries, not topped up from Theme 10 and 11.
        themes.getJSONObject(2).put("pkg", App.getSeft().getPackageName());
        store.remove("p5");
        RecyclerView rList = startList(8);
        assertEquals(View.GONE, ((View) rList.getParent()).findViewById(R.id.frLoad).getVisibility());
        assertEquals(Arrays.asList("Theme 0", "Theme 1", "Theme 3", "Theme 4", "Theme 6", "Theme 7", "Theme 8", "Theme 9"),
                shown(rList).subList(0, 8));
    }

    @Test
    public void scrollingToTheEndShowsTheNextSliceBehindALoadingRow() throws Exception {
        addThemes(25);
        store.remove("p5");
        // With p5 gone, the first ten keep nine. Each scroll to the end first adds one null row,
        // then replaces it with the next slice: 9 plus ten gives 19, and the last five give 24.
        RecyclerView rList = startList(9);
        for (int next : new int[]{19, 24}) {
            int loading = rList.getAdapter().getItemCount() + 1;
            rList.scrollBy(0, 10000);
            waitFor(() -> rList.getAdapter().getItemCount() == loading);
            // A second scroll brings the new loading row into view, since the first scroll ended
            // before that row was added.
            rList.scrollBy(0, 10000);
            waitFor(() -> shown(rList).contains(null));
            waitFor(() -> rList.getAdapter().getItemCount() == next && !shown(rList).contains(null));
        }
        rList.scrollBy(0, 10000);
        // After the last slice, one more scroll ends with Theme 24 as the last laid-out row rather
        // than a loading row.
        waitFor(() -> shown(rList).get(rList.getChildCount() - 1).equals("Theme 24"));
    }

    @Test
    public void aListOfFewerThanTenShowsThemAll() throws Exception {
        addThemes(3);
        RecyclerView rList = startList(3);
        // With three themes the first page is short, and the page loader frLoad still hides.
        assertEquals(View.GONE, ((View) rList.getParent()).findViewById(R.id.frLoad).getVisibility());
    }

    @Test
    public void anErrorPageForTheListShowsRefresh() throws Exception {
        // A body that isn't JSON counts as a failure, not as an empty list: refresh shows and the
        // loader hides.
        list = "<html>Not Found</html>";
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.frRefresh).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.frLoad).getVisibility() == View.GONE);
    }

    @Test
    public void refreshAfterAFailedPageShowsTheFirstPageOnce() throws Exception {
        addThemes(25);
        RecyclerView rList = startList(10);
        MainActivity activity = (MainActivity) rList.getContext();
        View frRefresh = activity.findViewById(R.id.frRefresh);
        // Requests are dropped only after the first page has arrived, so only the second page
        // fails. The ten rows stay and no loading row is left behind.
        down = true;
        rList.scrollBy(0, 10000);
        waitFor(() -> frRefresh.getVisibility() == View.VISIBLE && rList.getAdapter().getItemCount() == 10);
        down = false;
        // Later than the grid's 500 ms wait after a page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_refresh).performClick();
        // Refresh reloads from the first page: ten rows starting at Theme 0, not a second copy
        // appended after the existing ten.
        waitFor(() -> rList.getAdapter().getItemCount() == 10 && shown(rList).get(0).equals("Theme 0")
                && activity.findViewById(R.id.frLoad).getVisibility() == View.GONE);
    }

    @Test
    public void failedListShowsRefreshAndATapLoadsAgain() throws Exception {
        addThemes(10);
        // Here even the first page fails, so refresh must show with no rows at all. Once down is
        // cleared, a tap loads all ten and hides refresh.
        down = true;
        MainActivity activity = start();
        View frRefresh = activity.findViewById(R.id.frRefresh);
        waitFor(() -> frRefresh.getVisibility() == View.VISIBLE);
        down = false;
        activity.findViewById(R.id.tv_refresh).performClick();
        RecyclerView rList = activity.findViewById(R.id.rList);
        waitFor(() -> rList.getAdapter().getItemCount() == 10 && frRefresh.getVisibility() == View.GONE);
    }

    @Test
    public void offlineShowsRefreshAndATapToastsOffline() throws Exception {
        // With no active network, refresh still shows, and a tap answers with the offline toast
        // instead of rows.
        shadowOf((ConnectivityManager) App.getSeft().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.frRefresh).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_refresh).performClick();
        assertEquals(activity.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnAnInstalledThemeLaunchesIt() throws Exception {
        addThemes(10);
        // Theme 1 gets a folder under pathName named by its package and a launcher activity in the
        // package manager, so the tap can start p1.
        assertTrue(new File(App.getSeft().pathName + "p1").mkdirs());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "p1";
        launcher.activityInfo.name = "p1.Main";
        shadowOf(App.getSeft().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("p1"), launcher);
        RecyclerView rList = startList(10);
        // Row 1 is Theme 1, package p1.
        rList.getChildAt(1).performClick();
        assertEquals("p1", shadowOf(App.getSeft()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tapOnAnotherThemeOpensItsDetailPaneAndItsStorePage() throws Exception {
        addThemes(10);
        RecyclerView rList = startList(10);
        MainActivity activity = (MainActivity) rList.getContext();
        // Theme 4 has no folder or launcher, so the tap opens the detail pane instead.
        rList.getChildAt(4).performClick();
        ViewGroup frSub = activity.findViewById(R.id.frSub);
        waitFor(() -> frSub.findViewById(R.id.lIcon) != null);
        assertEquals(View.VISIBLE, frSub.getVisibility());
        assertEquals("Theme 4", ((TextView) frSub.findViewById(R.id.tv_name)).getText().toString());
        // The name, the store control and the theme's two images.
        assertEquals(4, ((ViewGroup) frSub.findViewById(R.id.lIcon)).getChildCount());
        frSub.findViewById(R.id.install).performClick();
        // As in the messenger dialog, the install control opens a market: URI carrying the theme's
        // package.
        assertEquals(Uri.parse("market://details?id=p4"), shadowOf(App.getSeft()).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDetailPaneThenLeaves() throws Exception {
        addThemes(10);
        RecyclerView rList = startList(10);
        MainActivity activity = (MainActivity) rList.getContext();
        // Opens the pane on Theme 0, so the first back only closes it and keeps the activity; the
        // second back finishes it.
        rList.getChildAt(0).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.frSub).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
