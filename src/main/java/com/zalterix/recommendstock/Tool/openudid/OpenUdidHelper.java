package com.zalterix.recommendstock.Tool.openudid;

import android.content.Context;

import com.zalterix.recommendstock.Tool.Tools;

/**
 * Sets up the device id once the launcher has its permissions; Tools reads it afterwards.
 */
public class OpenUdidHelper {

    public static void syncOpenUdid(Context context) {
        Tools.getDeviceUniqueId(context);
    }
}
