package com.zalterix.recommendstock.CustomToolView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of the main screen's bottom tab bar: an icon above a label. The label comes from
 * android:text and the first icon from android:src in the layout; the tab host then swaps the
 * icon and the label colour as the selected tab changes.
 */
public class BottomBtnView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public BottomBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src, android.R.attr.text });
        imageView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();

        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the drawable with this resource id as the icon.
     */
    public void setImageView(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Sets the label colour (a colour value, not a resource id).
     */
    public void setTextViewColor(int color) {
        textView.setTextColor(color);
    }
}
