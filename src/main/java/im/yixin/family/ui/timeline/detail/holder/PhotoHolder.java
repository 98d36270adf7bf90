/*
 * One grid cell whose root view is the ImageView itself. bind loads the photo from the tag, name
 * and cell size that ImageGroupHolder stored on the TimelineItem just before, and a null item
 * clears the bitmap so a hidden cell shows nothing.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.ViewGroup;
import android.widget.ImageView;

import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.media.GlideImageLoader;

/**
 * 图片ViewHolder
 */
public class PhotoHolder extends BaseViewHolder<TimelineItem> {
    private ImageView imageView;

    public PhotoHolder(ViewGroup parent, int layoutResId) {
        super(parent, layoutResId, TimelineItem.class);
        imageView = (ImageView) itemView;
    }

    @Override
    public void bind(TimelineItem data) {
        if (data == null) {
            imageView.setImageBitmap(null);
        }
        else {
            GlideImageLoader.loadImageWithThumbnail(imageView, data.getTag(), data.getName(), data.getCellWidth(), data.getCellHeight());
        }
    }
}
