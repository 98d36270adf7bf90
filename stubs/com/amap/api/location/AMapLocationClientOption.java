/*
 * Stand-in for the Amap location SDK: the options of a location client.
 */
package com.amap.api.location;

/**
 * How a location client locates.
 */
public class AMapLocationClientOption {

    long interval = 2000;
    boolean onceLocation;
    boolean needAddress = true;

    /**
     * The stand-in reads the device's last known fix whatever the mode.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    /**
     * Milliseconds between fixes when not locating once.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * True to report one fix and stop.
     */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /**
     * The stand-in makes no network request.
     */
    public void setHttpTimeOut(long timeout) {
    }

    /**
     * True to fill the address of each fix.
     */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Location modes.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
