package com.umeng.socialize.bean;

/**
 * Stands in for Umeng share's platform enum (vendor SDK, served by no registry): the two WeChat
 * targets the app shares to and signs in with.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /** The name the share board shows for this platform. */
    public String getShowWord() {
        return showWord;
    }
}
