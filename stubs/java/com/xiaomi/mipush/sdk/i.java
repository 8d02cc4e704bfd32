package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.a.a_2;

/**
 * Stands in for the Xiaomi MiPush SDK's logger hook (vendor SDK, served by no registry), under the
 * short name its callers use. It keeps the logger the app sets and passes the push client's log
 * lines to it.
 */
public class i {

    private static a_2 logger;

    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String msg) {
        if (logger != null) {
            logger.b(msg);
        }
    }
}
