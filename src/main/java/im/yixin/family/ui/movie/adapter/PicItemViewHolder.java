/*
 * Shows a chosen picture cropped through Glide, a one-based position label and a delete icon that
 * reports the row's position and path to the listener supplied by PicAdapter.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.media.GlideImageLoader;

public class PicItemViewHolder extends ItemViewHolder<MediaFile> {

    private PicAdapter.OnDeleteListener deleteListener;

    private ImageView picView;
    private ImageView deleteIcon;
    private TextView picPos;

    public PicItemViewHolder(ViewGroup parent, View itemView, PicAdapter.OnDeleteListener deleteListener) {
        super(parent, itemView);
        this.deleteListener = deleteListener;
    }

    @Override
    public void initView() {
        picView = (ImageView) itemView.findViewById(R.id.pic_view);
        deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
        picPos = (TextView) itemView.findViewById(R.id.pic_pos);
    }

    @Override
    public void bindData(final MediaFile data) {
        GlideImageLoader.loadCropped(picView, data.getPath());
        // The position is read once at bind time; both the label and the delete callback use this
        // value, so they reflect the row's place as of its last bind.
        final int pos = getAdapterPosition();
        // The listener is fixed per holder, so with a null listener the delete icon never gets a
        // click handler.
        if (deleteListener != null) {
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(pos, data.getPath());
                }
            });
        }
        // Shows position plus one, so the row at position 0 reads "1".
        picPos.setText("" + (pos + 1));
    }
}
