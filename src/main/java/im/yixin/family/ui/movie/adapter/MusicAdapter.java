/*
 * Delegate for the music list that maps each MusicItem's type field to a view type: 0 gives a
 * selectable music row, 1 a separator and 3 a list row using the empty-style layout. newHolder and
 * getLayoutId must agree on these numbers, since each holder wraps the layout inflated for the
 * same type.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.movie.model.MusicItem;

public class MusicAdapter extends ItemDelegate<MusicItem> {

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new MusicSelectableViewHolder(parent, inflateItemView(parent, viewType));
                break;
            case 1:
                holder = new SeparatorViewHolder(parent, inflateItemView(parent, viewType));
                break;
            case 3:
                holder = new MusicListViewHolder(parent, inflateItemView(parent, viewType));
                break;
            // Any other type leaves the holder null here and the layout id 0 below, so items
            // should only carry types 0, 1 or 3.
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemType(MusicItem data, int pos) {
        // The view type comes straight from the item, so whoever builds the list decides each
        // row's style.
        return data.type;
    }

    @Override
    public int getLayoutId(int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.view_holder_movie_music;
                break;
            case 1:
                layoutId = R.layout.view_holder_movie_separate;
                break;
            case 3:
                layoutId = R.layout.view_holder_movie_empty;
                break;
            default:
                break;
        }
        return layoutId;
    }
}
