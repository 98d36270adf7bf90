/*
 * Delegate for the picture list that builds one holder kind from a single layout and hands each
 * holder the delete listener given at construction, so a tap on a picture's delete icon reaches
 * whoever created the adapter.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.media.MediaFile;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;

public class PicAdapter extends ItemDelegate<MediaFile> {

    private OnDeleteListener deleteListener;

    public PicAdapter(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        return new PicItemViewHolder(parent, inflateItemView(parent, viewType), deleteListener);
    }

    @Override
    public int getItemType(MediaFile data, int pos) {
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_holder_movie_pic_item;
    }

    /**
     * Receives the adapter position captured when the row was bound, together with the picture's
     * file path.
     */
    public interface OnDeleteListener{
        void onDelete(int position, String path);
    }
}
