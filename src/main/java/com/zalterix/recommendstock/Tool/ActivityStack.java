package com.zalterix.recommendstock.Tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * The app's registry of live activities, newest on top. MyApplication registers it once, after
 * which every created activity is pushed and every destroyed one removed.
 */
public class ActivityStack {
    private static final Stack<Activity> activities = new Stack<Activity>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }
        });
    }

    private static synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is still alive, or null.
     */
    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }
}
