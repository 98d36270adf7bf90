/*
 * Stand-in for the Amap location SDK: the listener of a location client.
 */
package com.amap.api.location;

/**
 * Receives each fix or failure of a location client.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
