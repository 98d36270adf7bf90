/*
 * Stand-in for the Amap search SDK: a reverse geocoding request.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A point to look up, with the radius in metres to look for places in.
 */
public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;

    /**
     * @param latLonType the coordinate system of the point; the stand-in's table uses one system,
     *                   so it is not read
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
