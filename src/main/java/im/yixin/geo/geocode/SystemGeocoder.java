/*
 * Reverse-geocodes a coordinate through the Android platform Geocoder in the device's default
 * locale and copies the first returned Address into a GeoAddress. geocodeCoordinate does the
 * lookup and toGeoAddressFromList does the mapping, and any failure ends in a null result.
 */
package im.yixin.geo.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import im.yixin.geo.model.GeoAddress;
import im.yixin.geo.model.YXGCoordinate;

import java.util.List;
import java.util.Locale;

public class SystemGeocoder {

    /**
     * 逆地址解析，根据经纬度 解析出地址信息
     *
     * @param context Context
     * @param coordinate YXGCoordinate
     * @return GeoAddress
     */
    public static GeoAddress geocodeCoordinate(Context context, YXGCoordinate coordinate) {
        GeoAddress address = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most 2 matches, of which only the first is used; the result comes back
            // as a return value, so the call blocks the calling thread.
            List<Address> result = geocoder.getFromLocation(coordinate.latitude, coordinate.longitude, 2);
            // The catch covers both the lookup and the mapping, so callers see null for thrown
            // exceptions as well as for empty replies.
            address = toGeoAddressFromList(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return address;
    }

    private static GeoAddress toGeoAddressFromList(List<Address> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        // 只使用第一个结果
        GeoAddress result = null;
        // The loop breaks after its first pass, so it simply reads element 0; country, admin area,
        // locality, sub-locality, thoroughfare and feature name fill the matching GeoAddress
        // fields.
        for (Address address : list) {
            GeoAddress curAddress = new GeoAddress();
            curAddress.country = address.getCountryName();
            curAddress.countryCode = address.getCountryCode();
            curAddress.province = address.getAdminArea();
            curAddress.city = address.getLocality();
            curAddress.district = address.getSubLocality();
            curAddress.street = address.getThoroughfare();
            curAddress.featureName = address.getFeatureName();
            result = curAddress;
            break;
        }
        return result;
    }

}
