/*
 * Stand-in for the Amap search SDK: reverse geocoding over the stand-in's table of places (see
 * com.amap.api.services.Places).
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the address of a point.
 */
public class GeocodeSearch {

    public GeocodeSearch(Context context) {
    }

    /**
     * Blocking. The address is that of the nearest place within the query's radius, with every
     * place in the radius as POIs, nearest first; with no place in the radius, every field is null.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        List<Places.Place> near = Places.near(query.point.getLatitude(), query.point.getLongitude(), query.radius);
        if (near.isEmpty()) {
            return address;
        }
        Places.Place nearest = near.get(0);
        PoiItem item = nearest.item;
        address.province = item.getProvinceName();
        address.city = item.getCityName();
        address.cityCode = nearest.cityCode;
        address.district = item.getAdName();
        address.formatAddress = nearest.formatAddress();
        address.pois = new ArrayList<>();
        for (Places.Place p : near) {
            address.pois.add(p.item);
        }
        return address;
    }
}
