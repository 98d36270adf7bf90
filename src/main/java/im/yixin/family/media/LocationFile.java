/*
 * FileInfo record for a location entry, carrying a LocationResult and a name alongside the usual
 * file metadata. It is created only through the nested builder, which starts from a name and
 * collects the other fields through chained setters before build passes them to the private
 * constructor. The class has no setters after construction. Equality and hashing use only the
 * path, ignoring case, and share MediaFile's hash function, so two entries with the same path
 * count as one in hash-based collections.
 */
package im.yixin.family.media;

import im.yixin.geo.model.LocationResult;

import java.io.Serializable;

public class LocationFile implements FileInfo, Serializable {
    private String path;
    private String mimeType;
    private long size;
    private int width;
    private int height;
    private long addTime;

    /**
     * Serialized along with this object, so a non-null LocationResult must itself be Serializable
     * or serialization throws NotSerializableException.
     */
    private LocationResult geoModel;
    private String name;
    private long duration;

    /**
     * The parameter order differs from the field order: addTime comes before duration, matching
     * the call in build.
     */
    private LocationFile(String path, String mimeType,
                         long size,
                         int width, int height,
                         long addTime,
                         long duration,
                         LocationResult geoModel,
                         String name) {
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
        this.addTime = addTime;
        this.geoModel = geoModel;
        this.name = name;
        this.duration = duration;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getPath() {return path;}

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getWidth() {return width;}

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getAddTime() {
        return addTime;
    }

    public String getName() {return name;}

    public LocationResult getGeoModel() {return geoModel;}

    @Override
    public boolean equals(Object o) {
        // A MediaFile with the same path is still unequal, since only LocationFile instances are
        // compared.
        if (!(o instanceof LocationFile)) {
            return false;
        }

        LocationFile that = (LocationFile) o;
        // Needs a non-null path on this object; a null path on the other object simply gives
        // false.
        return this.path.equalsIgnoreCase(that.path);
    }

    @Override
    public int hashCode() {
        // Uses the same case-folded hash as MediaFile so it agrees with the case-insensitive
        // equals; e.g. "/A.jpg" and "/a.JPG" hash alike.
        return MediaFile.pathHashCode(path);
    }

    /**
     * Fields left unset stay null or 0 in the built file, since build checks nothing; only the
     * name is taken up front.
     */
    public static final class LocationFileBuilder {
        private String path;
        private String mimeType;
        private long size;
        private int width;
        private int height;
        private LocationResult geoModel;
        private String name;
        private long duration;
        private long addTime;

        private LocationFileBuilder() {
        }

        /**
         * The only way to obtain a builder, since its constructor is private.
         */
        public static LocationFileBuilder ofName(String name) {
            LocationFileBuilder builder = new LocationFileBuilder();
            builder.name = name;
            return builder;
        }

        public LocationFileBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public LocationFileBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public LocationFileBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        public LocationFileBuilder setGeoModel(LocationResult geoModel) {
            this.geoModel = geoModel;
            return this;
        }

        public LocationFileBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public LocationFileBuilder setAddTime(long addTime) {
            this.addTime = addTime;
            return this;

        }

        public LocationFileBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public LocationFileBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each call creates a new LocationFile from the current values, so one builder can produce
         * several files; they share the same geoModel reference.
         */
        public LocationFile build() {
            return new LocationFile(path, mimeType, size, width, height, addTime, duration, geoModel, name);
        }
    }
}
