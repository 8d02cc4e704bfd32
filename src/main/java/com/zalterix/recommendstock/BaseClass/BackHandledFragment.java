package com.zalterix.recommendstock.BaseClass;

import android.os.Bundle;

public abstract class BackHandledFragment extends BaseFragment {
    public BackHandledListener backHandledListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // backHandledListener must be set before onStart() runs, because it is called here without a
        // null check.
        backHandledListener.onBackHandled(this);
    }



    /**
     * 是否拦截Fragment的返回事件
     */
    public abstract boolean isBackHandled();

    public interface BackHandledListener {
        public void onBackHandled(BackHandledFragment fragment);
    }
}
