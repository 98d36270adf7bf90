/*
 * Stand-in for the Amap search SDK: an area of interest in a reverse geocoding result. The
 * stand-in's table has no areas, so none is made.
 */
package com.amap.api.services.geocoder;

/**
 * An area of interest.
 */
public class AoiItem {

    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
