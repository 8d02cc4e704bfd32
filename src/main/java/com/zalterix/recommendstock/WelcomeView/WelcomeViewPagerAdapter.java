/*
 * A pager adapter that serves a fixed list of prebuilt views and uses each view itself as the page
 * key. instantiateItem adds the view at that position to the container and returns it, and
 * isViewFromObject matches by identity. destroyItem removes the view from the container while the
 * list keeps it for reuse. A null list yields zero pages, and no page state is saved or restored.
 */
package com.zalterix.recommendstock.WelcomeView;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class WelcomeViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public WelcomeViewPagerAdapter(List<View> pageViews){
        this.pageViews = pageViews;
    }

    @Override
    public int getCount(){

        if(pageViews != null)
            return pageViews.size();
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(pageViews.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container){
        super.startUpdate(container);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState(){
        return null;
    }
}
