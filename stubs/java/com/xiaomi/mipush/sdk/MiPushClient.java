package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Stands in for the Xiaomi MiPush SDK's push client MiPushClient (vendor SDK, served by no
 * registry). No push service runs here. Registering hands a registration id, computed from the app
 * id and the device, to the app's receiver (its {@link PushMessageReceiver} registered in the
 * manifest). A push message reaches that receiver only when a run or test hands one in through
 * {@link #deliverMessage}; the launch extras ({@link MiPushMessage#toBundle()}) are the other way
 * in, as after a tap on a notification.
 */
public class MiPushClient {

    /**
     * Registers the app for pushes: reports it through the logger set with {@link Logger#setLogger}
     * and sends the registration result, a success whose argument is the registration id, to the
     * app's receiver.
     */
    public static void registerPush(Context context, String id, String key) {
        Logger.log("registerPush: app id " + id + ", key " + (key == null ? "none" : "set"));
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "/" + Build.MODEL;
        String registrationId = UUID.nameUUIDFromBytes((id + "/" + device).getBytes(StandardCharsets.UTF_8)).toString();
        toReceiver(context, new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(0, Collections.singletonList(registrationId))));
    }

    /** Stands in for the push service: hands a message to the app's receiver as an arriving push. */
    public static void deliverMessage(Context context, MiPushMessage message) {
        toReceiver(context, new Intent(PushMessageReceiver.ACTION).putExtras(message.toBundle()));
    }

    /** Calls each receiver that the app's manifest registers for the intent, at once. */
    private static void toReceiver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
