package com.zalterix.recommendstock.CustomToolView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView whose rows also scroll sideways, in step with a header row. The header (headLayout)
 * and every row are laid out alike: child 0 stays in place and child 1 holds the columns that
 * scroll. A sideways drag on the list moves the header and all shown rows to the same offset;
 * the adapter moves recycled rows to getHeadScrollX() when it binds them.
 */
public class HVListView extends ListView {

    /**
     * The header row, set by the owner after inflating.
     */
    public LinearLayout headLayout;

    private final int touchSlop;
    private int headScrollX;
    private float downX;
    private float downY;
    private float lastX;
    private boolean sideways;

    public HVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The current sideways offset of the header's scrolling columns.
     */
    public int getHeadScrollX() {
        return headScrollX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (startsSideways(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sideways && startsSideways(ev)) {
            // The list may have begun a press or a fling; cancel it before taking over.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!sideways) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollColumnsTo(headScrollX + (int) (lastX - ev.getX()));
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sideways = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Tracks a gesture from its down event and reports true once it has moved further sideways
     * than up or down, beyond the touch slop.
     */
    private boolean startsSideways(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!sideways && dx > touchSlop && dx > dy) {
                    sideways = true;
                    lastX = ev.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the header and every shown row to offset x, kept between 0 and the width by which
     * the columns overflow their part of the row.
     */
    private void scrollColumnsTo(int x) {
        View headPart = scrollingPart(headLayout);
        View widest = headPart != null ? headPart : scrollingPart(getChildAt(0));
        int max = 0;
        if (widest instanceof ViewGroup && ((ViewGroup) widest).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) widest;
            View last = group.getChildAt(group.getChildCount() - 1);
            max = Math.max(0, last.getRight() + group.getPaddingRight() - group.getWidth());
        }
        headScrollX = Math.max(0, Math.min(x, max));
        if (headPart != null) {
            headPart.scrollTo(headScrollX, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View part = scrollingPart(getChildAt(i));
            if (part != null) {
                part.scrollTo(headScrollX, 0);
            }
        }
    }

    private static View scrollingPart(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(1);
        }
        return null;
    }
}
