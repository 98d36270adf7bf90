/*
 * Holds the views of one grid cell: the thumbnail, the selection mask, the checkbox and the video
 * duration label. container is the item view itself, and ImageSection uses its tag to mark the
 * current video thumbnail task.
 */
package im.yixin.media.imagepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.view.SuperCheckBox;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public View mask;
    public View container;
    public TextView timeMask;
    public ImageView thumb;
    public SuperCheckBox checkBox;

    public ImageViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        mask = itemView.findViewById(R.id.mask);
        checkBox = (SuperCheckBox) itemView.findViewById(R.id.cb_check);
        timeMask = (TextView) itemView.findViewById(R.id.time_mask);
    }

    /**
     * Passes the thumbnail view to the sort mode's clearImage.
     */
    public void clearThumbnail() {
        ImagePicker.getInstance().getSortMode().clearImage(thumb);
    }
}
