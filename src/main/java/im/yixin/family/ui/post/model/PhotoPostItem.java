/*
 * Holds a photo post's images; its time is the first image's add time floored at zero, so images
 * must be non-empty.
 */
package im.yixin.family.ui.post.model;

import im.yixin.family.media.MediaFile;

import java.util.List;

public class PhotoPostItem extends PostItem {
    public List<MediaFile> images;

    public PhotoPostItem(String key, List<MediaFile> images) {
        super(key);
        this.images = images;
        this.time = Math.max(0, images.get(0).getAddTime());
    }
}
