package com.zalterix.recommendstock.BaseClass;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.trello.rxlifecycle.components.support.RxFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;

/**
 * Base of the tab host. Like BaseActivity it opens the app's preference store, here as prefs,
 * which subclasses may read once onCreate has run.
 */
public class BaseFragmentActivity extends RxFragmentActivity {

    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.getInstance().prefsName, MODE_PRIVATE);
    }
}
