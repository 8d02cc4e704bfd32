package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Xiaomi MiPush SDK's push message MiPushMessage (vendor SDK, served by no
 * registry). It carries a title (getTitle()) and the server's key/value payload (getExtra()).
 * No push service runs here: a run or test builds a message and either hands it to the push client
 * ({@link MiPushClient#deliverMessage}), which passes it to the app's receiver, or puts
 * {@link #toBundle()} into the extras of the intent that starts the main screen, which
 * {@link #fromBundle(Bundle)} reads back.
 */
public class MiPushMessage implements Serializable {

    /** Extras key under which a message travels in a launch intent. */
    public static final String KEY_MESSAGE = "key_message";

    private final String title;
    private final HashMap<String, String> extra;

    public MiPushMessage(String title, Map<String, String> extra) {
        this.title = title;
        this.extra = extra == null ? null : new HashMap<String, String>(extra);
    }

    /** The message title. */
    public String getTitle() {
        return title;
    }

    /** The payload the server set ("c", "n", "m", "h", "u", "alert", "notify_foreground", …). */
    public Map<String, String> getExtra() {
        return extra;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MESSAGE, this);
        return bundle;
    }

    /** The message held in the bundle, or null when it holds none. */
    public static MiPushMessage fromBundle(Bundle bundle) {
        Serializable message = bundle.getSerializable(KEY_MESSAGE);
        return message instanceof MiPushMessage ? (MiPushMessage) message : null;
    }
}
