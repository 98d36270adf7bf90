/*
 * Read-only metadata shared by media and location files: size, dimensions, type and timing.
 */
package im.yixin.family.media;

public interface FileInfo {
    long getDuration();

    String getPath();

    long getSize();

    int getWidth();

    int getHeight();

    String getMimeType();

    long getAddTime();
}
