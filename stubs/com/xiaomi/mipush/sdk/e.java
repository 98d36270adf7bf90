/*
 * Stand-in for the Xiaomi push SDK: a pushed message, as the SDK hands it to the app's
 * PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

/**
 * A pushed message.
 */
public class e {

    private final String content;

    public e(String content) {
        this.content = content;
    }

    /**
     * The message's content, or null.
     */
    public String c() {
        return content;
    }
}
