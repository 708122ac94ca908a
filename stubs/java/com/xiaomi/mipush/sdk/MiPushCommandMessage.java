// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushCommandMessage (the answer to a push command
// such as registration, whose first argument is the regId).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final ArrayList<String> commandArguments;

    public MiPushCommandMessage(List<String> commandArguments) {
        this.commandArguments = commandArguments == null ? null : new ArrayList<>(commandArguments);
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
