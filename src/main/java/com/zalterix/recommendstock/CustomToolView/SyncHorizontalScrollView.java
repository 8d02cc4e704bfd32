package com.zalterix.recommendstock.CustomToolView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that moves a partner to the same horizontal offset whenever it scrolls,
 * so a table's title row and its content scroll together. Each of the two is given the other.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private SyncHorizontalScrollView partner;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(SyncHorizontalScrollView view) {
        partner = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The partner calls back only if its offset actually changes, so the pair settles.
        if (partner != null && partner.getScrollX() != l) {
            partner.scrollTo(l, partner.getScrollY());
        }
    }
}
