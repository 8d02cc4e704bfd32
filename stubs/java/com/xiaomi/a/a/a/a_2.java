package com.xiaomi.a.a.a;

/**
 * Stands in for the Xiaomi MiPush SDK's logger interface (vendor SDK, served by no registry), under
 * the short name its callers use: a(tag) sets a tag, a(msg, error) and b(msg) receive log lines.
 */
public interface a_2 {

    void a(String tag);

    void a(String msg, Throwable t);

    void b(String msg);
}
