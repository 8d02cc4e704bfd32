package com.zalterix.recommendstock.BaseClass;

import android.app.Activity;

import com.squareup.otto.Bus;
import com.zalterix.recommendstock.Tool.ActivityStack;


/**
 * App-wide event bus (Otto) shared by the billboard pages and the payment screens; its activity
 * part is the app's one registry, Tool.ActivityStack. Subscribers register in onCreate/onCreateView and unregister when
 * destroyed; events are posted on the main thread, which is what Otto's default bus enforces.
 */
public class AppSingleton extends Bus {

    private static AppSingleton instance;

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
     * Drops a finished activity from ActivityStack; an activity not in it is ignored.
     */
    public void removeActivity(Activity activity) {
        ActivityStack.removeActivity(activity);
    }
}
