/*
 * Stand-in for the Huawei push SDK: the API client. It "connects" at once, with no service
 * behind it, and reports that through its connection callbacks; requests made through it reach
 * the app through its context.
 *
 * Not compiled with stubs/: the SDK's client has a member type named c, like the class itself,
 * which Java source cannot declare. This source names that type c_; build/huawei.sh compiles it
 * and renames c_ to c in the class files (build/huawei/RenameMember.java), then puts them in
 * target/classes before the main compile.
 */
package com.huawei.hms.api;

import android.content.Context;

/**
 * A client of the push service.
 */
public class c {

    private final Context context;
    private final b callbacks;
    private boolean connected;

    c(Context context, b callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * The context the client was built with.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Whether the client is connected.
     */
    public boolean b() {
        return connected;
    }

    /**
     * Connects, here at once, and tells the connection callbacks.
     */
    public void a() {
        connected = true;
        if (callbacks != null) {
            callbacks.a();
        }
    }

    /**
     * Builds a client.
     */
    public static class a {

        private final Context context;
        private b callbacks;

        public a(Context context) {
            this.context = context;
        }

        /**
         * Adds an API to the client. The stand-in has only the push API and needs nothing for it.
         */
        public a a(com.huawei.hms.support.api.push.a.Api api) {
            return this;
        }

        /**
         * Sets the connection callbacks.
         */
        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * Sets the listener for a failed connection. The stand-in never fails, so it is not kept.
         */
        public a a(c_ listener) {
            return this;
        }

        /**
         * Builds the client, not yet connected.
         */
        public c a() {
            return new c(context, callbacks);
        }
    }

    /**
     * Connection callbacks.
     */
    public interface b {

        /**
         * The client connected.
         */
        void a();

        /**
         * The connection was suspended, for {@code reason}.
         */
        void a(int reason);
    }

    /**
     * Listener for a failed connection. Named c in the class files.
     */
    public interface c_ {

        /**
         * The connection failed with {@code result}.
         */
        void a(com.huawei.hms.api.b result);
    }
}
