package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stands in for the Xiaomi MiPush SDK's push client (vendor SDK, served by no registry), under the
 * short name its callers use. No push service runs here: registering only records the app id and
 * key and returns. A push message reaches the app only when a run or test hands an {@link n} to
 * the path the app listens on (the app's RxBus, or the launch extras through {@link n#toBundle()}).
 */
public class j {

    private static String appId;
    private static String appKey;

    /**
     * Registers the app for pushes: records the id and key and reports it through the logger set
     * with {@link i#a}.
     */
    public static void a(Context context, String id, String key) {
        appId = id;
        appKey = key;
        i.log("registerPush: app id " + appId + ", key " + (appKey == null ? "none" : "set"));
    }
}
