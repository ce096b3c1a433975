/*
 * Shows a three-column grid of themes, keeping from a fetched JSON list only those whose store
 * page answers. loadList parses every theme into temp and posts Loaded; onStartLoad, on a
 * background thread, hands the first limit themes to onLoadStatusShow, which checks each store
 * page in turn and posts the ones that pass as a LoadedList; onLoadedShow, on the main thread,
 * appends them to arrayList, the list the adapter shows. loadMore advances page and runs the same
 * check on the next slice of temp on a new thread. setStatus switches the loading and refresh
 * overlays through a main-looper handler, so network threads may call it.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalrarex.pctheme.messengertheme.themelavender.App;
import com.zalrarex.pctheme.messengertheme.themelavender.R;
import com.zalrarex.pctheme.messengertheme.themelavender.adapter.ThemeAdapter;
import com.zalrarex.pctheme.messengertheme.themelavender.inf.Listener;
import com.zalrarex.pctheme.messengertheme.themelavender.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;
import com.zalrarex.pctheme.messengertheme.themelavender.view.CustomText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeFragment extends Fragment implements View.OnClickListener, Listener {
    View root;
    /**
     * frRefresh is the retry overlay shown on ERROR, frLoad the overlay shown on LOAD, and frSub
     * hosts the theme detail screen.
     */
    FrameLayout frRefresh, frLoad, frSub;
    RecyclerView rList;
    CustomText tv_refresh;

    /**
     * The only modes setStatus acts on; any other string leaves both overlays unchanged.
     */
    final String ERROR = "error";
    final String LOAD = "load";
    final String SUCCESS = "success";

    /**
     * temp holds every parsed theme of the last fetch and is what pages are sliced from; arrayList
     * holds only themes that passed the check, plus a trailing null while a later page loads.
     */
    ArrayList<ItemTheme> temp = new ArrayList<>();
    ArrayList<ItemTheme> arrayList = new ArrayList<>();
    ThemeAdapter themeAdapter;
    /**
     * Kept so cancel can stop them; callTheme refers only to the most recent store check.
     */
    private Call callList,callTheme;
    /**
     * page is 1-based and counts the slices of temp taken so far.
     */
    private final int limit=10;
    private int page=1;
    private Handler hanUI=new Handler(Looper.getMainLooper());

    /**
     * True while the detail screen in frSub is showing; set by showSub and cleared by onBack.
     */
    public boolean isShowShub;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first because initView looks up every view from root.
        root = inflater.inflate(R.layout.fragment_theme, container, false);
        initView();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded because EventBus refuses a second registration of the same subscriber.
        if (!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);
    }

    private void initView() {
        frSub = root.findViewById(R.id.frSub);
        rList = root.findViewById(R.id.rList);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        rList.setLayoutManager(manager);

        frRefresh = root.findViewById(R.id.frRefresh);
        frLoad = root.findViewById(R.id.frLoad);
        tv_refresh = root.findViewById(R.id.tv_refresh);
        // The adapter shares arrayList, so each change to it below is followed by a notify call;
        // this fragment is passed as its Listener.
        themeAdapter = new ThemeAdapter(arrayList, this, rList, R.layout.item_theme);
        rList.setAdapter(themeAdapter);
        tv_refresh.setOnClickListener(this);
        // Without a network the refresh overlay appears at once and nothing is fetched.
        if (Helper.getIntance().isOnline()) {
            setStatus(LOAD);
            loadList();
        } else {
            setStatus(ERROR);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                // The list is loaded anew, so the themes and rows of the last one go.
                temp = new ArrayList<>();
                arrayList.clear();
                themeAdapter.notifyDataSetChanged();
                // Reset so onLoadedShow ends the loading state again when the new first page
                // arrives.
                page = 1;
                setStatus(LOAD);
                loadList();
                break;
        }
    }

    /**
     * Runs off the main thread because onLoadStatusShow blocks until every store check returns.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onStartLoad(Loaded loaded) {
        // The first page takes the first limit themes, or all when fewer were parsed.
        onLoadStatusShow(temp.subList(0, Math.min(limit, temp.size())));
    }

    /**
     * Carries no data; it only signals that temp has been filled.
     */
    class Loaded {

    }

    /**
     * Carries one page of themes that passed the check from the checking thread to the main
     * thread.
     */
    class LoadedList {
        ArrayList<ItemTheme> list;

        public LoadedList(ArrayList<ItemTheme> list) {
            this.list = list;
        }
    }

    /**
     * Main thread, since it changes arrayList and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedShow(LoadedList loadedList) {
        if (null != loadedList) {
            // A non-empty list ends with the null row loadMore added, so that row is removed
            // before new themes are appended.
            if (arrayList.size() > 0) {
                arrayList.remove(arrayList.size() - 1);
                themeAdapter.notifyItemRemoved(arrayList.size());
            }
            // With 10 themes plus the null row, removal leaves 10, so 4 new themes are inserted at
            // positions 10 to 13.
            int old = arrayList.size();
            arrayList.addAll(loadedList.list);
            themeAdapter.notifyItemRangeInserted(old, loadedList.list.size());
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    themeAdapter.setLoaded();
                }
            }, 500);
        }
        // Only the first page hides the loading overlay; later pages leave it as it is.
        if (page == 1) {
            setStatus(SUCCESS);
        }
    }

    // Keeps only themes whose store page is reachable; waits for each check in turn.
    private void onLoadStatusShow(List<ItemTheme> subArr) {
        // An array so the callbacks can clear the flag; the loop below polls it every 100 ms, so
        // this must never run on the main thread.
        final boolean[] isLock = {true};
        final ArrayList<ItemTheme> newSub = new ArrayList<>();
        for (int i = 0; i < subArr.size(); i++) {
            final ItemTheme theme = subArr.get(i);
            // Themes whose package is this app's own are neither checked nor kept.
            if (!theme.pkg.equals(App.getSeft().getPackageName())) {
                Log.e("THEMEEEEEEEE", "theme check visi:" + theme.name);
                String link = App.getSeft().api_store + theme.pkg;
                OkHttpClient client = new OkHttpClient();
               Request request = new Request.Builder().get().url(link).build();
                callTheme=client.newCall(request);
                // Reset before each request so the wait below covers only this theme.
                isLock[0] = true;
                callTheme.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request drops the theme and shows the retry overlay, but still
                        // releases the wait so the remaining themes are checked.
                        setStatus(ERROR);
                        isLock[0] = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only HTTP 200 keeps the theme; any other code drops it.
                        if (response.code() == 200) {
                            newSub.add(theme);
                        }
                        response.close();
                        isLock[0] = false;
                    }
                });
                while (isLock[0]) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("wait", "..................");
                }
            }
        }
        // Posted even when empty, so onLoadedShow still removes the null row and, on the first
        // page, ends the loading state.
        EventBus.getDefault().post(new LoadedList(newSub));
    }

    private void loadList() {
        if (Helper.getIntance().isOnline()) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(App.getSeft().api_list).build();
            callList=client.newCall(request);
            // Callbacks run on an OkHttp thread, not the main thread.
            callList.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    setStatus(ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ItemTheme item = Helper.getIntance().getItemTheme(object);
                            // Appended, not replaced; the refresh handler supplies a fresh temp
                            // first.
                            temp.add(item);
                        }
                    } catch (Exception e) {
                        Log.e("errrrrrrrrrr load json", e.toString());
                        setStatus(ERROR);
                        return;
                    }
                    EventBus.getDefault().post(new Loaded());
                }
            });
        } else {
            setStatus(ERROR);
            Toast.makeText(getContext(), getString(R.string.offline), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view, int position) {
        // Installed themes open their own app; others open the detail screen.
        if(arrayList.get(position).iSInstall){
            Helper.getIntance().goToApps(arrayList.get(position).pkg);
        }else{
            showSub(arrayList.get(position));
        }

    }

    private void showSub(ItemTheme data) {
        if (data != null) {
            isShowShub = true;
            frSub.setVisibility(View.VISIBLE);
            ShowSubThemeFragment showSubThemeFragment = ShowSubThemeFragment.newIntance(data);
            // replace keeps at most one detail fragment inside frSub.
            getChildFragmentManager().beginTransaction().replace(R.id.frSub, showSubThemeFragment).commit();
        }

    }

    @Override
    public void onClickMore() {

    }

    @Override
    public void loadMore() {
        Log.e("aaaaaaaaaaaaa","loadmore");
        // Advanced before slicing. With limit 10 and 25 parsed, page 2 takes temp[10, 20) and
        // page 3 takes temp[20, 25), however many of the earlier checks passed.
        page++;
        final List<ItemTheme> sub;
        // Past the end the slice is clamped: with 25 themes, page 4 gives subList(25, 25), which
        // is empty, so nothing loads though page has still advanced.
        if (page * limit > temp.size()) {
            sub = temp.subList(Math.min((page - 1) * limit, temp.size()), temp.size());
        } else {
            sub = temp.subList((page - 1) * limit, page * limit);
        }
        if (sub.size() > 0) {
            // The null row marks a page in progress and is removed by onLoadedShow.
            arrayList.add(null);
            themeAdapter.notifyItemInserted(arrayList.size() - 1);
            // The checks wait on the network, so they run off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onLoadStatusShow(sub);
                }
            }).start();
        }
    }

    /**
     * Does nothing until initView has found both overlays; the change itself is posted to the main
     * looper.
     */
    private void setStatus(final String mode) {
        try {
            if (frRefresh != null && frLoad != null) {
                hanUI.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (mode){
                            case SUCCESS:
                                frRefresh.setVisibility(View.GONE);
                                frLoad.setVisibility(View.GONE);
                                break;
                            case LOAD:
                                frRefresh.setVisibility(View.GONE);
                                frLoad.setVisibility(View.VISIBLE);
                                break;
                            case ERROR:
                                frRefresh.setVisibility(View.VISIBLE);
                                frLoad.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
            }
        }catch (Exception e){
            Log.e("errrrr",e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further Loaded and LoadedList deliveries; cancel then stops the list
        // fetch and the latest store check.
        EventBus.getDefault().unregister(this);
        cancel();
        super.onDestroy();
    }

    private void cancel(){
        if(callList!=null){
            callList.cancel();
        }
        if(callTheme!=null){
            callTheme.cancel();
        }
    }

    public void onBack() {
        // Hides frSub but leaves the detail fragment attached.
        frSub.setVisibility(View.GONE);
        isShowShub = false;
    }
}
