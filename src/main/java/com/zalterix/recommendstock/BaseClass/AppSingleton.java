package com.zalterix.recommendstock.BaseClass;

import android.app.Activity;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide event bus (Otto) shared by the billboard pages and the payment screens, plus the list
 * of open activities. Subscribers register in onCreate/onCreateView and unregister when
 * destroyed; events are posted on the main thread, which is what Otto's default bus enforces.
 */
public class AppSingleton extends Bus {

    private static AppSingleton instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppSingleton() {
        super();
    }

    public static synchronized AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }

    /**
     * Drops a finished activity from the list; an activity not in it is ignored.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
