package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stands in for Umeng share's share request (vendor SDK, served by no registry). Nothing is sent
 * anywhere: share() calls the listener's onStart and then onResult for the chosen platform, so the
 * app's code after a share runs. open() shows a plain list of the display platforms and passes the
 * one picked to the share-board listener.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private String text;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        Log.i(TAG, "share to " + platform + ": " + text
                + (media == null ? "" : " [" + media.getTitle() + "] " + media.getUrl()));
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /** Shows the share board: one row per display platform. */
    public void open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int k = 0; k < platforms.length; k++) {
            names[k] = platforms[k].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(platforms[which]), platforms[which]);
                        }
                    }
                })
                .show();
    }
}
