/*
 * Holds an immutable latitude and longitude pair tagged with a source string. It can be written to
 * a Parcel or serialized. The sources set in this code are "amap", "sys" and "".
 */
package im.yixin.geo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 地理坐标 包含经纬度
 */
public class YXGCoordinate implements Parcelable, Serializable {

    /**
     * 无效的坐标
     */
    public static final YXGCoordinate INVALID = new YXGCoordinate("", -1000, -1000);


    /**
     * 坐标来源
     */
    public final String source;
    /**
     * 纬度
     */
    public final double latitude;
    /**
     * 经度
     */
    public final double longitude;

    /**
     * Reads the fields in the same order writeToParcel writes them: source, latitude, longitude.
     * Changing one order without the other mixes up the values.
     */
    protected YXGCoordinate(Parcel in) {
        source = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Parcel uses this to rebuild single instances and arrays.
     */
    public static final Creator<YXGCoordinate> CREATOR = new Creator<YXGCoordinate>() {
        @Override
        public YXGCoordinate createFromParcel(Parcel in) {
            return new YXGCoordinate(in);
        }

        @Override
        public YXGCoordinate[] newArray(int size) {
            return new YXGCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * 创建地理坐标
     *
     * @param source 坐标来源
     * @param coordinate 坐标 第一个纬度, 第二个经度
     */
    public YXGCoordinate(String source, float[] coordinate) {
        // coordinate[0] becomes latitude and coordinate[1] becomes longitude, widened from float
        // to double; an array shorter than two throws ArrayIndexOutOfBoundsException, and a null
        // array throws NullPointerException.
        this.source = source;
        latitude = coordinate[0];
        longitude = coordinate[1];
    }

    public YXGCoordinate(String source, double latitude, double longitude) {
        this.source = source;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
