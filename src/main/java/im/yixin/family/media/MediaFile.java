/*
 * Metadata for a media item on the device, built through MediaFileBuilder and identified by its
 * path. The builder collects fields through chained setters, and build creates the object and then
 * assigns mediaId and duration. from copies an existing file into a new builder so that a changed
 * copy can be made. Equality ignores the case of the path, and pathHashCode keeps hashing
 * consistent with that; LocationFile reuses it. The geo model is not stored but looked up through
 * PhotoMetaUtils on each call, and toBundle flattens the descriptive fields into a Bundle.
 */
package im.yixin.family.media;

import android.os.Bundle;

import im.yixin.app.AppDelegate;
import im.yixin.family.util.PhotoMetaUtils;
import im.yixin.geo.model.LocationResult;

import java.io.Serializable;

/**
 * Represent a mediafile in device.
 */

public class MediaFile implements FileInfo, Serializable {
    private long mediaId;
    private long duration;

    private String name;
    private String path;
    private long size;
    private int width;
    private int height;
    /**
     * Must be non-null before isVideo is called.
     */
    private String mimeType;
    private long addTime;

    /**
     * The constructor ignores mediaId. build() assigns mediaId and duration afterwards through the
     * private setters.
     */
    private MediaFile(long mediaId, String name,
                      String path, long size,
                      int width, int height,
                      String mimeType, long addTime) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.addTime = addTime;
    }

    public long getMediaId() {
        return mediaId;
    }

    private void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    public LocationResult getGeoModel() {
        // Nothing is cached: each call repeats the lookup with the app context and this file, and
        // only the first part of its result is returned.
        return PhotoMetaUtils.getItemLocation(AppDelegate.getAppContext(), this).first;
    }

    @Override
    public long getAddTime() {
        return addTime;
    }

    public boolean isVideo() {
        // Substring match on the MIME type; e.g. "video/mp4" counts as video and "image/jpeg" does
        // not. A null mimeType throws NullPointerException.
        return getMimeType().contains("video");
    }

    /**
     * Fields left unset stay null or 0 in the built file, since build checks nothing.
     */
    public static final class MediaFileBuilder {
        private long mediaId;
        private long duration;
        private String name;
        private String path;
        private long size;
        private int width;
        private int height;
        private String mimeType;
        private long addTime;

        private MediaFileBuilder() {
        }

        /**
         * Starts with every field null or 0.
         */
        public static MediaFileBuilder create() {
            return new MediaFileBuilder();
        }

        /**
         * Copies every field except duration, so the copy's duration stays 0 unless setDuration
         * is called.
         */
        public static MediaFileBuilder from(MediaFile source) {
            return new MediaFileBuilder()
                    .setMediaId(source.getMediaId())
                    .setName(source.getName())
                    .setPath(source.getPath())
                    .setSize(source.getSize())
                    .setWidth(source.getWidth())
                    .setHeight(source.getHeight())
                    .setMimeType(source.getMimeType())
                    .setAddTime(source.getAddTime());
        }

        public MediaFileBuilder setMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public MediaFileBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public MediaFileBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public MediaFileBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public MediaFileBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        public MediaFileBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public MediaFileBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public MediaFileBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MediaFileBuilder setAddTime(long addTime) {
            this.addTime = addTime;
            return this;
        }

        /**
         * The private setters are only reachable from here, so this is the only place mediaId and
         * duration get assigned.
         */
        public MediaFile build() {
            MediaFile mediaFile = new MediaFile(mediaId, name, path, size, width, height, mimeType, addTime);
            mediaFile.setMediaId(mediaId);
            mediaFile.setDuration(duration);
            return mediaFile;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Same rule as LocationFile: only MediaFile instances are compared, by path ignoring case,
        // so a LocationFile with the same path is unequal.
        if (!(o instanceof MediaFile)) {
            return false;
        }

        MediaFile that = (MediaFile) o;
        // Needs a non-null path on this object; a null path on the other object simply gives
        // false.
        return this.path.equalsIgnoreCase(that.path);
    }

    @Override
    public int hashCode() {
        // Delegates to pathHashCode so that case variants of one path fall in the same hash
        // bucket, as the case-insensitive equals requires.
        return pathHashCode(path);
    }

    /**
     * Folds each character as equalsIgnoreCase does, so paths equal ignoring case hash alike.
     */
    static int pathHashCode(String path) {
        // A null path hashes to 0 instead of throwing.
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // Example for "Ab": 'A' folds to 'a' (97), then 31*97 + 'b' (98) = 3105, the same
            // result as for "aB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    /**
     * The bundle holds no mediaId or duration. Receivers get only the descriptive fields, under
     * these string keys.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("path", path);
        bundle.putLong("size", size);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putString("mimeType", mimeType);
        // Keys are plain field names, so a receiver must read each one with the matching typed
        // getter, e.g. getLong for size and addTime and getInt for width.
        bundle.putLong("addTime", addTime);

        return bundle;
    }
}
