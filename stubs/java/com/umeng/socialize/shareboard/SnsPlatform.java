package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stands in for Umeng share's share-board entry (vendor SDK, served by no registry): the platform
 * the user picked on the board.
 */
public class SnsPlatform {

    public final SHARE_MEDIA platform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }
}
