package com.zalterix.recommendstock.app;

import android.content.Context;

import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.RxBus;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * The app's push receiver, registered in the manifest. The registration id is stored under
 * "deviceToken", which the start (adduser.php), the push id row of 我的 and the push switches send;
 * each arriving message is posted on RxBus, where MainFragmentActivity routes it.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // A failed registration carries no id.
        if (message.getResultCode() == 0) {
            context.getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE).edit()
                    .putString("deviceToken", message.getCommandArguments().get(0)).commit();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        RxBus.getInstance().post(message);
    }
}
