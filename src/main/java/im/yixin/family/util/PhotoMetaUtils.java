/*
 * Reads photo metadata. groupByDate puts media files into groups by the date formatted from their
 * add time. getItemLocation and getListLocation read EXIF GPS coordinates and the EXIF date-time.
 * Coordinates are turned into a LocationResult through AmapGeocoder, and the file's add time is
 * used when the EXIF time is missing. The single-file version never returns a null location; the
 * list version can.
 */
package im.yixin.family.util;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Pair;

import im.yixin.util.DateFormatter;
import im.yixin.family.media.FileInfo;
import im.yixin.family.media.MediaFile;
import im.yixin.geo.geocode.AmapGeocoder;
import im.yixin.geo.model.LocationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoMetaUtils {
    /**
     * LinkedHashMap keeps the dates in the order they first appear. For example, items dated D1,
     * D2, D1 give keys D1 and D2, with two items under D1.
     */
    public static Map<String, List<MediaFile>> groupByDate(List<MediaFile> list) {
        Map<String, List<MediaFile>> group = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            MediaFile item = list.get(i);
            String date = DateFormatter.formatDate(item.getAddTime());
            if (group.get(date) != null) {
                List<MediaFile> groupItem = group.get(date);
                groupItem.add(item);
                group.put(date, groupItem);
            } else {
                List<MediaFile> newGroupItem = new ArrayList<>(1);
                newGroupItem.add(item);
                group.put(date, newGroupItem);
            }
        }
        return group;
    }

    public static Pair<LocationResult, Long> getItemLocation(Context context, FileInfo f) {
        LocationResult location = null;
        long timestamp = 0L;
        // An IOException leaves whatever was read before it and otherwise the defaults, a null
        // location and a timestamp of 0.
        try {
            ExifInterface exif = new ExifInterface(f.getPath());
            location = readExifLocation(exif, context);
            timestamp = resolveTimestamp(f, exif);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing location becomes an empty LocationResult, so callers never get null.
        if (location == null) { location = new LocationResult(); }
        return new Pair<>(location, timestamp);
    }


    public static Pair<LocationResult, Long> getListLocation(Context context, List<MediaFile> files) {
        LocationResult location = null;
        long timestamp = 0L;
        for (final MediaFile f : files) {
            // The location comes from the first file that yields one, and the timestamp from the
            // first file that resolves to a nonzero time. For example, if A has an EXIF time T but
            // no GPS and B has GPS, the result is B's location with time T.
            if (location != null && timestamp != 0L) {
                break;
            }

            try {
                ExifInterface exif = new ExifInterface(f.getPath());
                if (location == null) { location = readExifLocation(exif, context); }
                timestamp = timestamp == 0L ? resolveTimestamp(f, exif) : timestamp;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The location stays null when no file has usable GPS, and an empty list gives (null, 0).
        return new Pair<>(location, timestamp);
    }

    private static long resolveTimestamp(FileInfo f, ExifInterface exif) {
        long t = readExifTime(exif);
        // A missing EXIF DateTime makes readExifTime return 0, so the file's add time is used
        // instead.
        return t <= 0 ? f.getAddTime() : t;
    }


    private static long readExifTime(ExifInterface exif) {
        long t;
        String time = exif.getAttribute(ExifInterface.TAG_DATETIME);
        if (!TextUtils.isEmpty(time)) {
            // EXIF stores DateTime with colons in the date part as well, which this pattern
            // matches.
            t = DateFormatter.parseTime(time, "yyyy:MM:dd HH:mm:ss");
        } else {
            t = 0;
        }
        return t;
    }

    private static LocationResult readExifLocation(ExifInterface exif, Context context) {
        LocationResult location;
        float[] latlng = new float[2];
        // The result is null when getLatLong fails or when a coordinate is negative.
        if (!exif.getLatLong(latlng) || latlng[0] < 0 || latlng[1] < 0) { location = null; } else {
            location = AmapGeocoder.locate(context, latlng);
        }
        return location;
    }
}
