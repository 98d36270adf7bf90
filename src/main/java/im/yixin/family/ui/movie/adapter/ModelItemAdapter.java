/*
 * Item delegate that builds one kind of holder, a ModelItemViewHolder, for template entries, all
 * inflated from a single layout.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.movie.model.ModelItem;

public class ModelItemAdapter extends ItemDelegate<ModelItem> {

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        return new ModelItemViewHolder(parent, inflateItemView(parent, viewType));
    }

    @Override
    public int getItemType(ModelItem data, int pos) {
        // Every entry shares view type 0, so getLayoutId can ignore its argument.
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_holder_movie_modle_item;
    }
}
