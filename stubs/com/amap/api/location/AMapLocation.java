/*
 * Stand-in for the Amap location SDK: one fix, or a failure with a non-zero error code.
 */
package com.amap.api.location;

/**
 * A fix with its address, or a failure.
 */
public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    int locationType;
    double latitude;
    double longitude;
    String address;
    String province;
    String city;
    String cityCode;
    String district;
    String street;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * 0 for a fix; otherwise why there is none (see getErrorInfo).
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 1 for a GPS fix, 2 for a network fix, 0 for a failure.
     */
    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The full address text; null when no address was asked for or none is known.
     */
    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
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

    public String getStreet() {
        return street;
    }

    /**
     * Always null: the stand-in's places keep the number in the street.
     */
    public String getStreetNum() {
        return null;
    }
}
