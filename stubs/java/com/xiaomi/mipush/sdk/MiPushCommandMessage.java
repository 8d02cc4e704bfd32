package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Stands in for the Xiaomi MiPush SDK's command result (vendor SDK, served by no registry): the
 * outcome of registering, as {@link PushMessageReceiver#onReceiveRegisterResult}
 * gets it. A result code of 0 is success.
 */
public class MiPushCommandMessage implements Serializable {

    private final long resultCode;
    private final List<String> commandArguments;

    MiPushCommandMessage(long resultCode, List<String> commandArguments) {
        this.resultCode = resultCode;
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
