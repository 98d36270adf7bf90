/*
 * Stand-in for the Qupai recorder SDK: gives the recorder's pages their session. It travels in the
 * pages' intents.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public abstract class SessionClientFactory implements Serializable {
    public abstract VideoSessionClient createSessionClient(Context context, Serializable projectOptions);
}
