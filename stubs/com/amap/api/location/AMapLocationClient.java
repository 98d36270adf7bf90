/*
 * Stand-in for the Amap location SDK: a location client that reports the device's last known fix
 * from the platform LocationManager (GPS or network provider, the newer one), with the address of
 * the nearest place of the stand-in's table (com.amap.api.services.Places) within 50 km. Results
 * arrive on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Locates the device once or repeatedly, as its option says.
 */
public class AMapLocationClient {

    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_FIX = 2;
    private static final double ADDRESS_RADIUS = 50000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener l = listener;
            if (l == null) {
                return;
            }
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            l.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Posts the first fix to the main looper.
     */
    public void startLocation() {
        handler.removeCallbacks(locateTask);
        handler.post(locateTask);
    }

    public void stopLocation() {
        handler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Unlike the Amap SDK, which works out a fresh position, this stub only reads the last known
     * GPS and network fixes, keeping the newer one.
     */
    private AMapLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
        }
        if (best == null) {
            return new AMapLocation(ERROR_NO_FIX, "no last known location");
        }
        AMapLocation location = new AMapLocation(0, "success");
        location.locationType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 2;
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        // Address fields come only from the nearest place of a fixed table within 50 km, so
        // elsewhere they stay unset even with needAddress true, unlike the Amap SDK.
        List<Places.Place> near = Places.near(location.latitude, location.longitude, ADDRESS_RADIUS);
        if (option.needAddress && !near.isEmpty()) {
            PoiItem place = near.get(0).item;
            location.address = near.get(0).formatAddress();
            location.province = place.getProvinceName();
            location.city = place.getCityName();
            location.cityCode = near.get(0).cityCode;
            location.district = place.getAdName();
            location.street = place.getSnippet();
        }
        return location;
    }
}
