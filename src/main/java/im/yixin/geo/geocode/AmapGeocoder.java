/*
 * Turns coordinates, coordinate text or an AMap POI into LocationResult objects that carry a
 * GeoAddress. Text and coordinate input flows from fromCoordinateText to locate to reverseGeocode,
 * which asks the AMap GeocodeSearch service and maps its reply through toGeoAddress, itself built
 * from isEmptyAddress, pickTitle and buildPoiInfo. fromPoi makes no request and copies fields
 * straight from a PoiItem. Every method is static and keeps no state. Failures come back as null
 * rather than exceptions, except in fromPoi, which returns LocationResult.EMPTY for a null item.
 */
package im.yixin.geo.geocode;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import im.yixin.geo.model.GeoAddress;
import im.yixin.geo.model.LocationResult;
import im.yixin.geo.model.PoiInfo;
import im.yixin.geo.model.YXGCoordinate;

import java.util.List;

/**
 * 高德地图 反地址/转地址查询工具类
 */
public class AmapGeocoder {

    /**
     * 逆地址解析，经纬度坐标 -> 地址
     *
     * @param context Context
     * @param coordinate YXGCoordinate
     */
    public static GeoAddress reverseGeocode(Context context, YXGCoordinate coordinate) {
        // address stays null unless every step succeeds; any Throwable, including one raised by
        // toGeoAddress on a null reply, is printed and swallowed, so callers only need a null
        // check.
        GeoAddress address = null;
        try {
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            LatLonPoint latLng = new LatLonPoint(coordinate.latitude, coordinate.longitude);
            // The query uses a search radius of 100 and marks the input point as "gps"
            // coordinates.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLng, 100.0f, "gps");
            // getFromLocation hands back its answer as a return value, so this call blocks the
            // calling thread until the service replies.
            RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery);
            address = toGeoAddress(regeocodeAddress);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * @param context Context
     * @param coordinate float[]
     */
    public static LocationResult locate(Context context, float[] coordinate) {
        // The coordinate gets an empty source; array index 0 is taken as latitude and index 1 as
        // longitude.
        YXGCoordinate yxgCoordinate = new YXGCoordinate("", coordinate);
        GeoAddress address = reverseGeocode(context, yxgCoordinate);
        // No LocationResult is built when the lookup yields nothing, so a null return means
        // failure rather than a coordinate without an address.
        if (address == null) {
            return null;
        }
        LocationResult result = new LocationResult(yxgCoordinate);
        result.setAddress(address);
        return result;
    }

    /**
     * @param context Context
     * @param coordinateText 纬度与带正负号的经度连写的文本
     */
    public static LocationResult fromCoordinateText(Context context, String coordinateText) {
        if (!TextUtils.isEmpty(coordinateText)) {
            final String lat;
            final String lng;
            // Scans backward for the last '+' or '-', which marks where the longitude begins;
            // using the last sign lets a negative latitude keep its own leading '-'. For example,
            // "30.5+120.2" stops at index 4, giving lat "30.5" and lng "+120.2", and "-30.5-120.2"
            // gives lat "-30.5" and lng "-120.2".
            int index = coordinateText.length() - 1;
            for (; index >= 0; index--) {
                char c = coordinateText.charAt(index);
                if ('+' == c || '-' == c) {
                    break;
                }
            }
            // Text with no sign at all, such as "30.5,120.2", can't be split, so null is returned.
            if (index < 0) {
                return null;
            }
            lat = coordinateText.substring(0, index);
            lng = coordinateText.substring(index);
            try {
                float[] coordinate = new float[2];
                // A sign only at index 0 leaves lat empty; for example, "-12.3" gives lat "",
                // Float.valueOf throws, and the method falls through to return null.
                coordinate[0] = Float.valueOf(lat);
                coordinate[1] = Float.valueOf(lng);
                return AmapGeocoder.locate(context, coordinate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static GeoAddress toGeoAddress(RegeocodeAddress source) {
        // A reply with nothing in it counts as no address, so locate returns null instead of a
        // result with blank fields.
        if (isEmptyAddress(source)) {
            return null;
        }
        GeoAddress out = new GeoAddress();
        out.city = source.getCity();
        out.province = source.getProvince();
        out.cityCode = source.getCityCode();
        // country is set to a fixed string only when the service returned a city code, and to ""
        // otherwise.
        out.country = TextUtils.isEmpty(out.cityCode) ? "" : "馃嚚馃嚦";

        out.poiTitle = pickTitle(source);

        out.poi = buildPoiInfo(source);

        return out;
    }

    private static boolean isEmptyAddress(RegeocodeAddress address) {
        // Returns true only when every string field is empty and every list or object field is
        // null; an empty but non-null list still counts as content.
        return TextUtils.isEmpty(address.getAdCode())
                && TextUtils.isEmpty(address.getBuilding())
                && TextUtils.isEmpty(address.getCity())
                && TextUtils.isEmpty(address.getCityCode())
                && TextUtils.isEmpty(address.getDistrict())
                && TextUtils.isEmpty(address.getFormatAddress())
                && TextUtils.isEmpty(address.getNeighborhood())
                && TextUtils.isEmpty(address.getProvince())
                && TextUtils.isEmpty(address.getTowncode())
                && TextUtils.isEmpty(address.getTownship())
                && address.getAois() == null
                && address.getBusinessAreas() == null
                && address.getCrossroads() == null
                && address.getPois() == null
                && address.getRoads() == null
                && address.getStreetNumber() == null;
    }

    // 取第一个POI名称，没有则取第一个AOI名称，再没有则取乡镇名
    private static String pickTitle(RegeocodeAddress address) {
        String title;
        List<PoiItem> pois = address.getPois();
        if (pois != null && pois.size() > 0) {
            title = pois.get(0).getTitle();
        } else {
            List<AoiItem> aois = address.getAois();
            if (aois != null && aois.size() > 0) {
                title = aois.get(0).getAoiName();
            } else {
                title = address.getTownship();
            }
        }
        return title;
    }

    // 使用第一个POI
    private static PoiInfo buildPoiInfo(RegeocodeAddress address) {
        PoiInfo poiInfo = null;
        List<PoiItem> pois = address.getPois();
        if (pois != null && pois.size() > 0) {
            poiInfo = new PoiInfo(pois.get(0));
        }
        return poiInfo;
    }

    /**
     * A null item yields the shared EMPTY result, whose coordinate reads back as
     * YXGCoordinate.INVALID.
     */
    public static LocationResult fromPoi(PoiItem poiItem) {
        if (poiItem == null) {
            return LocationResult.EMPTY;
        }
        // The POI title is used both as the address text and as poiTitle.
        LocationResult locationResult = new LocationResult(new YXGCoordinate("", poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
        GeoAddress geoAddress = new GeoAddress();
        geoAddress.text = poiItem.getTitle();
        geoAddress.city = poiItem.getCityName();
        geoAddress.province = poiItem.getProvinceName();
        geoAddress.poiTitle = poiItem.getTitle();
        geoAddress.poi = new PoiInfo(poiItem);
        locationResult.setAddress(geoAddress);
        return locationResult;
    }
}
