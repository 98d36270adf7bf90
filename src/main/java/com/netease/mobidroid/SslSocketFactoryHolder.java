/*
 * Lazily builds one process-wide TLS socket factory from a default SSLContext and hands it out.
 * getInstance creates the single holder under a static lock on its first call. getSocketFactory
 * returns null when the context could not be created or initialised.
 */
package com.netease.mobidroid;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryHolder {
    private static final Object lock = new Object();
    private static SslSocketFactoryHolder instance;

    private SSLSocketFactory socketFactory;

    SslSocketFactoryHolder(Context context) {
        SSLSocketFactory result = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults.
            sc.init(null, null, null);
            result = sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // In this case it's very difficult to do anything.
            // We just drop the exception and leave the socket factory to be null.
        }
        socketFactory = result;
}

    public static SslSocketFactoryHolder getInstance(Context context) {
        synchronized(lock) {
            if (instance == null) {
                instance = new SslSocketFactoryHolder(context.getApplicationContext());
            }
        }
        return instance;
    }

    public synchronized SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }
}
