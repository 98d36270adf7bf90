/*
 * Callback through which a locator delivers its location result.
 */
package im.yixin.geo;

import im.yixin.geo.model.LocationResult;

/**
 * 定位器回调接口
 */
public interface LocationCallback {
    
    void onLocated(LocationResult result);
}
