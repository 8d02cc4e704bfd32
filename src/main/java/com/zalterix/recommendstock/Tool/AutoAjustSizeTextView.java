/*
 * Fits one line of text to the view's width by shrinking its font size: the starting size is read
 * once in the constructor, and refitText runs again whenever the text changes or the width
 * changes. Each fit starts again from that starting size, so longer text can shrink and shorter
 * text can grow back.
 */
package com.zalterix.recommendstock.Tool;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text until it fits the width, never above the size set
 * in the layout.
 */
public class AutoAjustSizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * The size set in the layout, in pixels. Every fit starts from here.
     */
    private float maxTextSize;
    private Paint testPaint;

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        testPaint = new Paint();
        // A copy of the view's paint, so trial sizes can be measured without changing what is
        // drawn.
        testPaint.set(getPaint());
    }

    private void refitText(String text, int width) {
        if (width <= 0 || text == null) {
            return;
        }
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        // The 8sp floor in pixels. The loop stops here even if the text still does not fit.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        float size = maxTextSize;
        testPaint.setTextSize(size);
        // Steps down one pixel at a time. For example, a 40px start that first fits at 33px takes
        // seven steps.
        while (size > minSize && testPaint.measureText(text) > availableWidth) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets text before this class's fields are assigned, so testPaint
        // is still null on that first call.
        if (testPaint != null) {
            refitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
