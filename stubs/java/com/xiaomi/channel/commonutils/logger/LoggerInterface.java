package com.xiaomi.channel.commonutils.logger;

/**
 * Stands in for the Xiaomi MiPush SDK's logger interface LoggerInterface (vendor SDK, served by no
 * registry): setTag(tag) sets a tag, log(msg, error) and log(msg) receive log lines.
 */
public interface LoggerInterface {

    void setTag(String tag);

    void log(String msg, Throwable t);

    void log(String msg);
}
