/*
 * Stand-in for the Amap search SDK: the address found for a point. Fields the stand-in's table
 * does not have stay null.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * The address of a point and the places around it; every field is null when nothing is known
 * there.
 */
public class RegeocodeAddress {

    String province;
    String city;
    String cityCode;
    String district;
    String formatAddress;
    List<PoiItem> pois;

    public String getAdCode() {
        return null;
    }

    public String getBuilding() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getNeighborhood() {
        return null;
    }

    public String getProvince() {
        return province;
    }

    public String getTowncode() {
        return null;
    }

    public String getTownship() {
        return null;
    }

    public List<AoiItem> getAois() {
        return null;
    }

    public List<?> getBusinessAreas() {
        return null;
    }

    public List<?> getCrossroads() {
        return null;
    }

    /**
     * The places within the query's radius, nearest first.
     */
    public List<PoiItem> getPois() {
        return pois;
    }

    public List<?> getRoads() {
        return null;
    }

    public Object getStreetNumber() {
        return null;
    }
}
