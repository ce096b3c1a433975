/*
 * A text view that always draws with the typeface from the app asset "font.ttf". Each constructor
 * runs the superclass set-up first, then changeFont, which loads the typeface once into a static
 * field and applies it.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomText extends AppCompatTextView {

    // Shared across all instances so the asset is loaded only once
    private static Typeface tf = null;

    public CustomText(Context context) {
        super(context);
        changeFont();
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeFont();
    }

    public CustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeFont();
    }

    private void changeFont() {
        if (tf == null) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
        }
        // This runs after the superclass has read the XML attributes, so it replaces any typeface
        // those attributes set.
        setTypeface(tf);
    }
}
