/*
 * Turns system connectivity broadcasts into calls to one settable ChangeCallback.
 */
package im.yixin.family.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkChangeWatcher implements ChangeRegistrar {

    private ChangeCallback callback;

    public NetworkChangeWatcher(Context context) {
        BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive before a callback is set are dropped.
                if (null != callback) {
                    callback.onChange();
                }
            }
        };
        // Registering on the application context keeps the receiver independent of the lifetime of
        // the component that was passed in.
        context.getApplicationContext().registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void setCallback(ChangeCallback callback) {
        this.callback = callback;
    }
}
