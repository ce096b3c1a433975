/*
 * Shows one theme's detail. newIntance stores the ItemTheme in the fragment's arguments under
 * "item", and onCreateView reads it back. It fills in the name, points the install control at
 * Helper's store page for the theme's package, and adds one ImageView per icon URL, loaded through
 * Glide. Keeping the item in the arguments rather than in a field lets it come back when the
 * system recreates the fragment.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalrarex.pctheme.messengertheme.themelavender.R;
import com.zalrarex.pctheme.messengertheme.themelavender.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;
import com.zalrarex.pctheme.messengertheme.themelavender.view.CustomText;

/**
 * The detail pane of one theme: its name, a control that opens its store page, and its icon images.
 */
public class ShowSubThemeFragment extends Fragment {

    public static ShowSubThemeFragment newIntance(ItemTheme item) {
        ShowSubThemeFragment fragment = new ShowSubThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_sub, container, false);
        // Requires a fragment made through newIntance; without that argument there is no item to
        // read and the lines below fail.
        final ItemTheme item = (ItemTheme) getArguments().getSerializable("item");
        ((CustomText) root.findViewById(R.id.tv_name)).setText(item.name);
        root.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.getIntance().goToStrore(item.pkg);
            }
        });
        LinearLayout lIcon = root.findViewById(R.id.lIcon);
        // A theme with no icons still shows its name and install control. Each icon is appended in
        // list order after whatever the layout already puts in lIcon.
        if (item.icon != null) {
            for (String icon : item.icon) {
                ImageView imageView = new ImageView(getContext());
                // Lets each image keep its aspect ratio while it is sized to the row.
                imageView.setAdjustViewBounds(true);
                lIcon.addView(imageView);
                Glide.with(this).load(icon).into(imageView);
            }
        }
        return root;
    }
}
