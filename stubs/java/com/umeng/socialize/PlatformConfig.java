package com.umeng.socialize;

/**
 * Stands in for Umeng share's platform settings (vendor SDK, served by no registry): it records the
 * WeChat app id and secret; nothing here contacts WeChat.
 */
public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
