/*
 * Wraps an AMapLocationClient to get device positions and hands each one to a subclass through
 * onResult. Callers construct it and call start, which configures the client and begins locating;
 * the client then calls onLocationChanged. stop unregisters the listener, stops locating and
 * destroys the client. In single-shot mode, or after any failed fix, the locator stops itself
 * before reporting.
 */
package im.yixin.geo.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import im.yixin.geo.model.GeoAddress;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.YXGCoordinate;

public class AmapLocator implements AMapLocationListener {

    /**
     * Owned by this locator; stop calls onDestroy on it.
     */
    private final AMapLocationClient client;
    private final boolean onceLocation;
    private final boolean needAddress;

    public AmapLocator(Context context, boolean onceLocation, boolean needAddress) {
        this.onceLocation = onceLocation;
        this.needAddress = needAddress;
        client = new AMapLocationClient(context);
    }

    public final void start() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Requests high-accuracy mode, 2000 ms between fixes when repeating, a 10000 ms network
        // timeout, and address data only when needAddress was set.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(2000);
        option.setOnceLocation(onceLocation);
        option.setHttpTimeOut(10000);
        option.setNeedAddress(needAddress);
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
    }

    public final void stop() {
        client.unRegisterLocationListener(this);
        client.stopLocation();
        client.onDestroy();
    }

    @Override
    public final void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            LocationResult result = null;
            // A fix is accepted only with error code 0 and a location type other than 8; anything
            // else is logged and reported as null.
            if (aMapLocation.getErrorCode() == 0 && aMapLocation.getLocationType() != 8) {
                result = new LocationResult(toCoordinate(aMapLocation));
                // An address is attached only when the SDK filled in an address string, so
                // hasAddress() on the result tells whether it supplied one.
                if (!TextUtils.isEmpty(aMapLocation.getAddress())) {
                    result.setAddress(toGeoAddress(aMapLocation));
                }
            } else {
                Log.e("AMapLocate", "AMapLocate.onLocationChanged: error " + aMapLocation.getErrorCode() + " info " + aMapLocation.getErrorInfo());
            }
            // stop runs before onResult, so a subclass sees a locator that has already stopped,
            // and a null result always means locating has ended.
            if (onceLocation || result == null) {
                stop();
            }
            onResult(result);
        }
    }

    /**
     * Empty hook for subclasses; it receives null on failure.
     */
    protected void onResult(LocationResult result) {
    }

    private static YXGCoordinate toCoordinate(AMapLocation location) {
        return new YXGCoordinate("amap", location.getLatitude(), location.getLongitude());
    }

    private static GeoAddress toGeoAddress(AMapLocation location) {
        GeoAddress geoAddress = new GeoAddress();
        geoAddress.text = location.getAddress();
        geoAddress.province = location.getProvince();
        geoAddress.city = location.getCity();
        geoAddress.cityCode = location.getCityCode();
        geoAddress.district = location.getDistrict();
        geoAddress.street = location.getStreet();
        geoAddress.streetNumber = location.getStreetNum();
        return geoAddress;
    }
}
