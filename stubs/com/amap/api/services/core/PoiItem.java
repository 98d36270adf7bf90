/*
 * Stand-in for the Amap search SDK: one point of interest, as the search and the geocoder return it.
 * Parcelable, as it travels in intents.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest.
 */
public class PoiItem implements Parcelable {

    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String adName;
    private final String cityName;
    private final String provinceName;

    /**
     * @param snippet the street address
     * @param adName the district
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet,
                   String adName, String cityName, String provinceName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    protected PoiItem(Parcel in) {
        this(in.readString(), new LatLonPoint(in.readDouble(), in.readDouble()), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these seven fields are written; the Amap PoiItem also carries fields such as phone,
        // type description and distance, which this stub neither holds nor parcels.
        dest.writeString(poiId);
        dest.writeDouble(latLonPoint.getLatitude());
        dest.writeDouble(latLonPoint.getLongitude());
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeString(adName);
        dest.writeString(cityName);
        dest.writeString(provinceName);
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
