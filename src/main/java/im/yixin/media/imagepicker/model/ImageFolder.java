package im.yixin.media.imagepicker.model;

import im.yixin.family.media.MediaFile;

import java.util.ArrayList;

/**
 * One album of the device's media.
 */
public class ImageFolder {
    public String name;
    /**
     * The album's newest item.
     */
    public MediaFile cover;
    public ArrayList<MediaFile> images = new ArrayList<>();
}
