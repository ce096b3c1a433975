/*
 * Runs the main screen: a button that switches this theme between applied and removed, and a
 * ThemeFragment holding the theme grid. Each click asks Helper whether the theme is applied,
 * starts the opposite action, then relabels the button. onResume relabels it too, so a change made
 * while the screen was away shows on return. Back first closes the fragment's detail pane while
 * isShowShub is set, and leaves only otherwise.
 */
package com.zalrarex.pctheme.messengertheme.themelavender;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zalrarex.pctheme.messengertheme.themelavender.fragment.ThemeFragment;
import com.zalrarex.pctheme.messengertheme.themelavender.ultils.Helper;

/**
 * The main screen: one control that applies or removes this theme, and the list of other themes.
 */
public class MainActivity extends AppCompatActivity {
    private ThemeFragment themeFragment;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        themeFragment = (ThemeFragment) getSupportFragmentManager().findFragmentById(R.id.theme);
        apply = findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.getIntance().checkApply())
                    Helper.getIntance().startCancel();
                else
                    Helper.getIntance().startApply();
                showApply();
            }
        });
        Helper.getIntance().checkInstallApps(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showApply();
    }

    private void showApply() {
        // Reads the state again rather than trusting the click, so the label follows what
        // checkApply reports after the action.
        apply.setText(Helper.getIntance().checkApply() ? R.string.remove : R.string.apply);
    }

    @Override
    public void onBackPressed() {
        if (themeFragment.isShowShub)
            themeFragment.onBack();
        else
            super.onBackPressed();
    }
}
