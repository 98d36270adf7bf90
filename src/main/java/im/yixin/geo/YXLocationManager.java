/*
 * Locates the device for a listener, asking AMap first and falling back to the system locator when
 * AMap reports nothing, then optionally reverse-geocodes the fix before posting it to the main
 * thread. start asks for fine-location permission; without it the manager waits in a static queue
 * that the permission callback drains. Every outcome, including failure as an empty
 * LocationResult, goes through onLocationResult and notifyListener, and both drop results once
 * stop has set stopped.
 */
package im.yixin.geo;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import im.yixin.util.log.Logger;
import im.yixin.geo.geocode.SystemGeocoder;
import im.yixin.geo.location.AmapLocator;
import im.yixin.geo.location.SystemLocator;
import im.yixin.geo.model.GeoAddress;
import im.yixin.geo.model.LocationResult;
import im.yixin.permission.PermissionAction;
import im.yixin.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理器封装类
 */
public class YXLocationManager {

    private final Context context;
    private final boolean needAddress;
    private final Handler mainHandler;
    private final im.yixin.geo.LocationCallback listener;
    /**
     * Always true here; passed to both locators.
     */
    private final boolean onceLocation;

    /**
     * Only the system locator uses this minimum update interval, 5000 ms. The AMap locator is
     * started without one.
     */
    private int minUpdateMillis = 5 * 1000;

    /**
     * Set only by stop and never cleared, so a stopped manager cannot be started again:
     * startAmapLocating returns early.
     */
    private boolean stopped;
    private AmapLocator amapLocator;
    private SystemLocator sysLocator;

    public YXLocationManager(Context context, boolean needAddress, im.yixin.geo.LocationCallback listener) {
        this.context = context;
        this.needAddress = needAddress;
        this.listener = listener;
        this.onceLocation = true;
        mainHandler = new Handler(context.getMainLooper());
        
    }

    /**
     * Starts AMap at once if requestPermission returns true, otherwise queues this manager until
     * the permission result arrives.
     */
    public final void start() {
        startOrQueue(this);
    }

    /**
     * Removes it from the permission queue first so a later grant does not start it.
     */
    public final void stop() {
        removePending(this);
        stopLocating();
    }

    private void requestLocation() {
        startAmapLocating();
    }

    private void stopLocating() {
        stopped = true;

        stopAmapLocating();
        stopSysLocating();
    }

    /**
     * origin tells which locator produced the result: a null from AMap triggers the system
     * fallback, a null from the system locator ends with an empty result.
     */
    private void onLocationResult(final LocationResult location, String origin) {
        if (stopped)
            return;

        if (location != null) {
            // A fix without an address is geocoded in the background before delivery.
            if (needAddress && !location.hasAddress()) {
                requestAddress(location);
            } else {
                notifyListener(location);
            }
        } else if (!"sys".equals(origin)) {
            // AMap failed, fall back to the system locator
            if (!startSysLocating()) {
                // The system locator could not start, so the listener gets an empty LocationResult
                // instead of waiting.
                Logger.d("YXLocationManager", "request system location failed");
                notifyListener(new LocationResult());
            }
        } else {
            notifyListener(new LocationResult());
        }
    }

    /**
     * Callbacks always run on the main looper; stopped is checked again when the posted task runs,
     * so a result queued just before stop is discarded.
     */
    private void notifyListener(final LocationResult location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && listener != null) {
                    listener.onLocated(location);
                }
            }
        });
    }

    private void startAmapLocating() {
        if (stopped) {
            return;
        }
        amapLocator = new AmapLocator(context, onceLocation, needAddress) {
            @Override
            protected void onResult(LocationResult result) {
                onLocationResult(result, "amap");
            }
        };
        amapLocator.start();
    }

    private void stopAmapLocating() {
        if (amapLocator != null) {
            amapLocator.stop();
            amapLocator = null;
        }
    }

    /**
     * Not guarded by stopped; it is only reached from onLocationResult after its stopped check.
     */
    private boolean startSysLocating() {
        sysLocator = new SystemLocator(context, onceLocation, minUpdateMillis) {
            @Override
            protected void onResult(LocationResult result) {
                onLocationResult(result, "sys");
            }
        };
        return sysLocator.start();
    }

    private void stopSysLocating() {
        if (sysLocator != null) {
            sysLocator.stop();
            sysLocator = null;
        }
    }

    private void requestAddress(LocationResult location) {

            // Runs on the shared thread pool rather than the serial AsyncTask executor.
            new YXLocationManager.AddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);

    }

    private final class AddressTask extends AsyncTask<LocationResult, Object, LocationResult> {

        @Override
        protected LocationResult doInBackground(LocationResult... params) {
            return geocode(params);
        }

        @Override
        protected void onPostExecute(LocationResult result) {
            deliver(result);
        }

        /**
         * Sets the address on the same LocationResult; if the geocoder returns null the fix is
         * still delivered without one.
         */
        protected LocationResult geocode(LocationResult... params) {
            LocationResult locationResult = params[0];

            GeoAddress address = SystemGeocoder.geocodeCoordinate(
                    context,
                    locationResult.getCoordinate());

            if (address != null)
                locationResult.setAddress(address);

            return locationResult;
        }

        /**
         * Posts again through notifyListener so the stopped check applies.
         */
        protected void deliver(LocationResult result) {
            YXLocationManager.this.notifyListener(result);
        }
    }

    /**
     * Managers waiting for the permission result; guarded by its own monitor.
     */
    private final static List<YXLocationManager> pendingManagers = new ArrayList<>();

    private static void startOrQueue(YXLocationManager manager) {
        if (PermissionManager.getInstance().requestPermission(
                manager.context,
                Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionResultAction())) {
            manager.requestLocation();
        } else {
            // wait for the permission result
            synchronized (pendingManagers) {
                // Skips duplicates, so repeated start calls queue a manager once.
                if (!pendingManagers.contains(manager))
                    pendingManagers.add(manager);
            }
        }
    }

    private static void removePending(YXLocationManager manager) {
        synchronized (pendingManagers) {
            pendingManagers.remove(manager);
        }
    }

    private static void resumePending() {
        // Snapshot and clear under the lock, then start locators outside it.
        List<YXLocationManager> pending = new ArrayList<>();
        synchronized (pendingManagers) {
            pending.addAll(pendingManagers);
            pendingManagers.clear();
        }

        if (pending.size() == 0)
            return;

        // Permission is rechecked with the first queued manager's context; if it was denied, the
        // queued managers are dropped, not re-queued.
        Context context = pending.get(0).context;
        if (PermissionManager.getInstance().hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            for (YXLocationManager manager : pending) {
                manager.requestLocation();
            }
        }
    }

    /**
     * Carries no state, so parcelling writes nothing and CREATOR just builds a new instance.
     */
    public static class PermissionResultAction implements PermissionAction {

        public static final Parcelable.Creator<PermissionResultAction> CREATOR
                = new Parcelable.Creator<PermissionResultAction>() {
            @Override
            public PermissionResultAction createFromParcel(Parcel in) {
                return new PermissionResultAction();
            }

            @Override
            public PermissionResultAction[] newArray(int size) {
                return new PermissionResultAction[size];
            }
        };

        /**
         * Ignores the grant results; resumePending checks the permission itself.
         */
        @Override
        public void onPermissionResult(Context context, String[] permissions, int[] grantResults) {
            resumePending();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
}
