package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stands in for Android-PullToRefresh's list view (served by no registry): a {@link PullToRefreshBase}
 * holding a ListView, which getRefreshableView returns. The plain loading layout is the list's
 * header, so list positions count it as row 0.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The attributes carry this view's id; the list gets its own so the two don't clash.
        listView.setId(android.R.id.list);
        listView.addHeaderView(getStartLoadingView(), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            return true;
        }
        int last = listView.getLastVisiblePosition();
        if (last < listView.getCount() - 1) {
            return false;
        }
        View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
