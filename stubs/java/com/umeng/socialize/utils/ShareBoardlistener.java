package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stands in for Umeng share's share-board click listener (vendor SDK, served by no registry).
 */
public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
