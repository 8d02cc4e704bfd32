package com.zalterix.recommendstock.WelcomeView;

import android.os.Parcelable;
import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views themselves. Each view is added to the container on creation and
 * removed on destruction, so one view must never be attached twice.
 */
public class WelcomeViewPagerAdapter extends p {

    private List<View> pageViews;

    public WelcomeViewPagerAdapter(List<View> pageViews){
        this.pageViews = pageViews;
    }

    @Override
    public int b(){

        // A null list counts as zero pages.
        if(pageViews != null)
            return pageViews.size();
        return 0;
    }

    @Override
    public boolean a(View view, Object object) {

        // Identity check: the object returned for a page is that page's view.
        return view == object;
    }

    @Override
    public Object a(ViewGroup container, int position) {

        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {

        container.removeView(pageViews.get(position));
    }

    @Override
    public void b(ViewGroup container) {
        super.b(container);
    }

    @Override
    public void a(ViewGroup container){
        super.a(container);
    }

    /**
     * No pager state is saved or restored; the save method returns null.
     */
    @Override
    public void a(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable a(){
        return null;
    }
}
