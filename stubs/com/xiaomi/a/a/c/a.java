/*
 * Stand-in for the Xiaomi push SDK: the logger the app can give the SDK for its log output.
 */
package com.xiaomi.a.a.c;

/**
 * Receives the SDK's log lines.
 */
public interface a {

    /**
     * A log line with a throwable.
     */
    void a(String content, Throwable t);

    /**
     * A log line.
     */
    void a(String content);
}
