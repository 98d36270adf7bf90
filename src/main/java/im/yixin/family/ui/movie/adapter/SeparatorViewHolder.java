/*
 * Holder for separator rows in the music list; it binds no data and reports itself as not
 * clickable.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.movie.model.MusicItem;

public class SeparatorViewHolder extends ItemViewHolder<MusicItem> {

    public SeparatorViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    /**
     * Overrides the base clickability so separator rows answer false.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindData(MusicItem data) {

    }

}
