/*
 * Feeds a RecyclerView from an ArrayList that the caller fills. The adapter only reads the list,
 * so the caller must send the change notifications. A null entry is drawn as a loading row with
 * item_loading, and any other entry with the caller's layout. Paging works as a latch: the scroll
 * listener sets isLoading before it posts loadMore, so further scrolls at the bottom ask for
 * nothing until setLoaded clears it.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrarex.pctheme.messengertheme.themelavender.R;
import com.zalrarex.pctheme.messengertheme.themelavender.inf.Listener;
import com.zalrarex.pctheme.messengertheme.themelavender.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;
import com.zalrarex.pctheme.messengertheme.themelavender.view.CustomText;

import java.util.ArrayList;

/**
 * Binds the themes of the grid, and a null item as the loading row. Scrolled to its end while it
 * has rows and no page is loading, the grid asks the listener for the next page once; setLoaded()
 * lets the next one load.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_LOAD marks the null rows; getItemViewType, onCreateViewHolder and onBindViewHolder all
     * depend on that pairing.
     */
    private final int TYPE_ITEM = 0, TYPE_LOAD = 1;
    private ArrayList<ItemTheme> arrayList;
    private Listener listener;
    private int layout;
    private boolean isLoading;

    public ThemeAdapter(ArrayList<ItemTheme> arrayList, final Listener listener, RecyclerView recyclerView, int layout) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.layout = layout;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the grid can't move further down.
                // getItemCount() > 0 stops an empty grid, which can never scroll, from asking for
                // a page on its first scroll event.
                if (!isLoading && getItemCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    // Set at once, before the posted call runs, so scroll events that arrive in
                    // between don't queue a second loadMore.
                    isLoading = true;
                    // The list may not change in a scroll callback: the next page starts after it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.loadMore();
                        }
                    });
                }
            }
        });
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return arrayList.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_LOAD ? R.layout.item_loading : layout, parent, false);
        if (viewType == TYPE_ITEM)
            view.findViewById(R.id.im).getLayoutParams().height = Helper.getIntance().getDisplayMetric().widthPixels / 3;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemTheme item = arrayList.get(position);
        // Loading rows have no name or image to fill.
        if (item == null)
            return;
        ((CustomText) holder.itemView.findViewById(R.id.tv_name)).setText(item.name);
        ImageView imageView = holder.itemView.findViewById(R.id.im);
        // Only the first icon is shown in the grid; a theme with a null or empty icon array loads
        // nothing.
        if (item.icon != null && item.icon.length > 0)
            Glide.with(imageView).load(item.icon[0]).into(imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than kept from binding, so the
                // listener gets the row's current index even after rows were inserted above it.
                listener.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
