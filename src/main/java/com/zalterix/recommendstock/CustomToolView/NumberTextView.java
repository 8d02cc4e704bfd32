package com.zalterix.recommendstock.CustomToolView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalterix.recommendstock.app.MyApplication;

/**
 * TextView for prices and other figures, drawn in the digit font (fonts/DIN_Medium.ttf) that
 * MyApplication loads once at startup.
 */
public class NumberTextView extends TextView {

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the application (layout preview) the default font stays.
        if (!isInEditMode() && MyApplication.getInstance() != null) {
            Typeface typeface = MyApplication.getInstance().getTypeface();
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
