/*
 * STAND-IN for the Xiaomi push SDK, which no public registry serves: the result of a command
 * (register, subscribe-topic). Written from the app's calls only.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final ArrayList<String> arguments;
    private final long resultcode;

    public MiPushCommandMessage(String command, List<String> arguments, long resultcode) {
        this.command = command;
        this.arguments = new ArrayList<String>(arguments);
        this.resultcode = resultcode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultcode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultcode + "}";
    }
}
