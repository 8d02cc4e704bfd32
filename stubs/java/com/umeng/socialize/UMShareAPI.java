package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for Umeng share's API entry (vendor SDK, served by no registry). WeChat authorisation
 * (sign-in) is not rebuilt: getPlatformInfo answers onCancel unless a test's own call to
 * {@link #setAccount} has given it the account data to return for that platform (keys "openid",
 * "name", "iconurl"); then it answers onComplete with a copy of that data and the platform counts
 * as authorised until deleteOauth.
 */
public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    /**
     * Umeng common's init looks for this field to tell a share SDK of 7.1.0 or later; without it, it
     * toasts at every start that the share SDK is too old.
     */
    private static boolean isZyb;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new HashMap<SHARE_MEDIA, Map<String, String>>();

    private final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** For tests: the account data sign-in returns for the platform; null takes it away again. */
    public static synchronized void setAccount(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<String, String>(data));
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = accounts.get(platform);
        }
        listener.onStart(platform);
        if (account == null) {
            listener.onCancel(platform, ACTION_GET_INFO);
            return;
        }
        authorized.add(platform);
        listener.onComplete(platform, ACTION_GET_INFO, new HashMap<String, String>(account));
    }
}
