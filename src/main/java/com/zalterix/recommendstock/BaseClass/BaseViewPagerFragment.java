package com.zalterix.recommendstock.BaseClass;

/**
 * Base for the pages of a ViewPager. It keeps visible true while this page is the one on screen
 * and calls onVisible()/onInvisible() when that changes, so each page loads its data lazily in
 * loadData().
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    /**
     * True while this page is the pager's current page and its host is not hidden.
     */
    protected boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this before and after the page's view exists, so loadData must
        // check that the view is ready.
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
            onVisible2();
        } else if (visible) {
            // Only a page that was on screen is told it left.
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pages handle show and hide themselves; only the flag follows here.
        visible = !hidden && getUserVisibleHint();
    }

    /**
     * Called when the page comes on screen. The default loads the page's data.
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * Called after onVisible, for pages that reload more than loadData does.
     */
    public void onVisible2() {
    }

    /**
     * Called when the page leaves the screen.
     */
    protected void onInvisible() {
    }

    /**
     * Loads or refreshes the page; called each time the page comes on screen.
     */
    protected abstract void loadData();
}
