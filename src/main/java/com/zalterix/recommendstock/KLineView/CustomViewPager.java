/*
 * A ViewPager that can have touch paging turned off and can refuse leftward drags. With scanScroll
 * false, onTouchEvent and onInterceptTouchEvent both return false, so the pager neither takes nor
 * handles touches, while setCurrentItem still changes pages. Otherwise a move toward smaller x
 * returns false when index is above 0 and specialStock is set, and every other event goes to
 * ViewPager.
 */
package com.zalterix.recommendstock.KLineView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * 是否可以进行滑动
     */
    private boolean scanScroll = true;
    /**
     * Together with index above 0, turns on the leftward-drag block in both touch methods.
     */
    private boolean specialStock = false;

    public boolean isSpecialStock() {
        return specialStock;
    }

    public void setIsisSpecialStock(boolean subStock) {
        this.specialStock = subStock;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private int index;
    /**
     * Public touch coordinates: downX and downY are set on each ACTION_DOWN, and lastX on each
     * ACTION_MOVE.
     */
    public float lastX = 0;
    public float downX;
    public float downY;

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }

    /**
     * 拦截点击事件
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!scanScroll) {
            return false;
        } else {
            // Masking drops the pointer index bits from the action, so only the action code is
            // compared.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 左滑动
                    if (this.lastX > ev.getX()) {
                        if (index > 0 && specialStock) {
                            return false;
                        }
                    }
                    lastX = ev.getX();
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 拦截点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!scanScroll) {
            return false;
        } else {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 左滑动
                    if (downX > ev.getX()) {
                        if (index > 0 && specialStock) {
                            return false;
                        }
                    }
                    lastX = ev.getX();
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
