package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stands in for the Xiaomi MiPush SDK's logger hook Logger (vendor SDK, served by no registry). It
 * keeps the logger the app sets and passes the push client's log lines to it.
 */
public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }
}
