/*
 * Holds a fixed coordinate and a settable address behind getters that never return null, so
 * callers can read fields without checks. hasCoordinate and hasAddress tell real values from
 * fallbacks.
 */
package im.yixin.geo.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 定位结果 包含地理坐标和地址信息
 */
public final class LocationResult implements Serializable {

    /**
     * Shared instance with no coordinate, returned for a missing POI.
     */
    public static final LocationResult EMPTY = new LocationResult();

    private final YXGCoordinate coordinate;
    private GeoAddress address;

    public LocationResult() {
        coordinate = null;
    }

    public LocationResult(YXGCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    @NonNull
    public final YXGCoordinate getCoordinate() {
        return coordinate != null ? coordinate : YXGCoordinate.INVALID;
    }

    @NonNull
    public final GeoAddress getAddress() {
        // With no address set, a new GeoAddress is created on each call, so changes made to it are
        // not kept; use setAddress instead.
        return address != null ? address : new GeoAddress();
    }

    public final boolean hasCoordinate() {
        return coordinate != null;
    }

    public final void setAddress(GeoAddress address) {
        this.address = address;
    }

    public final boolean hasAddress() {
        return address != null;
    }

}
