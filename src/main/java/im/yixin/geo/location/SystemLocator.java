/*
 * Gets positions from the platform LocationManager and hands them to a subclass through onResult.
 * start picks the best enabled coarse-accuracy provider, registers a new inner listener and makes
 * it current, and stop detaches the current listener. The listener field is the shared state:
 * callbacks from any listener that is no longer current are dropped, so only one registration
 * reports results. After the first result, it stops itself if once is set or if a callback carries
 * no location.
 */
package im.yixin.geo.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.util.log.Logger;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.YXGCoordinate;

public class SystemLocator {

    private final Context context;
    private final boolean once;
    /**
     * Minimum time between updates in milliseconds, passed straight to requestLocationUpdates.
     */
    private final int minTime;
    private SysLocationListener listener;
    /**
     * Filled lazily by getLocationManager; it stays null if the system service lookup failed, and
     * a later call tries again.
     */
    private LocationManager locationManager;

    public SystemLocator(Context context, boolean once, int minTime) {
        this.context = context;
        this.once = once;
        this.minTime = minTime;
    }

    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = obtainLocationManager(context);
        }
        return locationManager;
    }

    public boolean start() {
        LocationManager locationManager;
        // false means no updates were requested, because there was no LocationManager, no enabled
        // provider fit the criteria, or the request threw.
        if ((locationManager = getLocationManager()) == null) {
            return false;
        }
        String provider = pickProvider(locationManager);
        if (TextUtils.isEmpty(provider)) {
            return false;
        }
        try {
            SysLocationListener listener = new SysLocationListener();
            // minDistance is 0, so only minTime limits how often updates arrive.
            locationManager.requestLocationUpdates(provider, minTime, 0, listener);
            // The new listener is registered before the old one is removed and only then made
            // current; until that assignment, its callbacks are ignored by the check in
            // onLocationChanged.
            stop();
            this.listener = listener;
            return true;
        } catch (Throwable e) {
            Logger.error("SysLocate", "request system location error: " + e.toString());
        }
        return false;
    }

    public final void stop() {
        SysLocationListener listener = this.listener;
        // The field is cleared first, so any callback already on its way from the old listener
        // fails the current-listener check.
        this.listener = null;
        if (listener != null) {
            LocationManager locationManager;
            if ((locationManager = getLocationManager()) != null)
                try {
                    locationManager.removeUpdates(listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    }

    protected void onResult(LocationResult result) {
    }

    private static LocationManager obtainLocationManager(Context context) {
        LocationManager locationManager = null;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return locationManager;
    }

    private static String pickProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        // Asks for coarse accuracy with no altitude, bearing or cost; getBestProvider with true
        // considers only enabled providers and can return null, which start treats the same as "".
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        String provider = "";
        try {
            provider = locationManager.getBestProvider(criteria, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return provider;
    }

    private final class SysLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Drops callbacks from a listener that has been replaced or stopped.
            if (this != SystemLocator.this.listener) {
                return;
            }
            LocationResult result = null;
            if (location != null) {
                result = new LocationResult(new YXGCoordinate("sys", location.getLatitude(), location.getLongitude()));
            } else {
                Logger.warn("SysLocate", "SysLocate.onLocationChanged: failed");
            }
            // stop runs before onResult, so subclasses see a stopped locator, and a null result
            // always ends updates.
            if (once || result == null) {
                stop();
            }
            onResult(result);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
