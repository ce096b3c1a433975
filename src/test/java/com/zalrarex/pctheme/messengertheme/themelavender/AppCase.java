/*
 * Serves as the base of the Robolectric tests. Each test starts a MockWebServer whose dispatcher
 * answers from the fields themes, list, store and down, which a test can set before or while the
 * app runs. startServer points App's list and store URLs at the server and clears Helper's
 * listFile before any activity starts. Every activity started through start is kept and shut down
 * in stop. waitFor alternates real sleeps, for work on other threads, with runs of the main
 * looper, for posted UI work.
 */
package com.zalrarex.pctheme.messengertheme.themelavender;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app does, with a test server in place of the theme list and the store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    final MockWebServer server = new MockWebServer();
    final JSONArray themes = new JSONArray();
    // When set, the theme list answers this instead of themes.
    String list;
    // The packages whose store page answers 200.
    final List<String> store = new ArrayList<>();
    // While true, every request is dropped as if the server were gone.
    volatile boolean down;
    final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Checked first, so while down is set even the theme list fails.
                if (down)
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                if (path.equals("/themes"))
                    return new MockResponse().setBody(list == null ? themes.toString() : list);
                // Any path other than /themes is treated as a store page: "/store?id=p3" becomes
                // "p3" and answers 200 only if store holds it. Icon paths such as "/icon/0.png"
                // also land here and get 404.
                return new MockResponse().setResponseCode(store.contains(path.replace("/store?id=", "")) ? 200 : 404);
            }
        });
        server.start();
        // Runs before any test calls start, so the activity's requests reach this server.
        App.getSeft().api_list = server.url("/themes").toString();
        App.getSeft().api_store = server.url("/store?id=").toString();
        Helper.getIntance().listFile = null;
    }

    @After
    public void stop() throws IOException {
        for (ActivityController<MainActivity> controller : controllers)
            controller.pause().stop().destroy();
        server.shutdown();
    }

    void addThemes(int count) throws Exception {
        // Continues numbering from the themes already present. After addThemes(10), addThemes(5)
        // adds Theme 10 to Theme 14 with packages p10 to p14. Each gets its own icon plus the
        // shared b.png, and each is listed in store.
        for (int i = themes.length(), end = i + count; i < end; i++) {
            themes.put(new JSONObject().put("name", "Theme " + i).put("pkg", "p" + i)
                    .put("icon", new JSONArray().put(server.url("/icon/" + i + ".png")).put(server.url("/icon/b.png"))));
            store.add("p" + i);
        }
    }

    MainActivity start() {
        // setup() creates, starts and resumes the activity and makes it visible, so the screen is
        // laid out when this returns.
        controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    // Starts the app and waits until its grid holds count rows.
    RecyclerView startList(int count) throws InterruptedException {
        RecyclerView rList = start().findViewById(R.id.rList);
        waitFor(() -> rList.getAdapter().getItemCount() == count);
        return rList;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 250 rounds, about 5 seconds of real time and 25 seconds of looper time,
        // and then fails through the final assert.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    // The names in the rows that the grid has laid out.
    static List<String> shown(RecyclerView rList) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rList.getChildCount(); i++) {
            TextView name = rList.getChildAt(i).findViewById(R.id.tv_name);
            // A loading row has no tv_name, so it appears as null, which is how tests spot it.
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }
}
