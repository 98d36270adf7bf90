/*
 * Stand-in for the Xiaomi push SDK: the result of a command, such as "register", that the SDK
 * hands to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * A command's result: the command, its arguments (for "register", the token first) and a result
 * code, 0 on success.
 */
public class d implements Serializable {

    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public d(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    /**
     * The command.
     */
    public String a() {
        return command;
    }

    /**
     * The command's arguments, or null.
     */
    public List<String> b() {
        return arguments;
    }

    /**
     * The result code, 0 on success.
     */
    public long c() {
        return resultCode;
    }
}
