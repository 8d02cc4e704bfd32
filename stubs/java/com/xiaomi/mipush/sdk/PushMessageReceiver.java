package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the Xiaomi MiPush SDK's receiver base class (vendor SDK, served by no registry). An
 * app extends it and registers its subclass in the manifest for the action {@link #ACTION}; the push
 * client ({@link MiPushClient}) hands each receiver so registered an intent of that action holding a
 * registration result or an arriving message, and this class passes it on to the callback below.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action of the intents the SDK hands the app's receiver. */
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    static final String KEY_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = MiPushMessage.fromBundle(intent.getExtras());
        if (message != null) {
            onNotificationMessageArrived(context, message);
        } else {
            onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND));
        }
    }

    /**
     * The result of {@link MiPushClient#registerPush}: on success its arguments hold the
     * registration id.
     */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /** A push message has arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
