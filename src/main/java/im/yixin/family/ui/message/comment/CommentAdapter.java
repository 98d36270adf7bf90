/*
 * Maps comment message items to view holders by the item's own type field: 0 is a comment row, 1
 * the no-more footer and 2 the empty placeholder, each paired with a layout in getLayoutId.
 * NotificationAdapter extends it and replaces only type 0.
 */
package im.yixin.family.ui.message.comment;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommentMessageItem;

public class CommentAdapter extends ItemDelegate<CommentMessageItem> {

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        // Any other view type leaves the holder null; NotificationAdapter relies on this method
        // for types 1 and 2.
        switch (viewType) {
            case 0: { // comment
                viewHolder = new CommentViewHolder(parent, inflateItemView(parent, viewType));
                break;
            }
            case 1: { // load more
                viewHolder = new LoadMoreViewHolder(parent, inflateItemView(parent, viewType));
                break;
            }
            case 2: { // load empty
                viewHolder = new LoadEmptyViewHolder(parent, inflateItemView(parent, viewType));
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemType(CommentMessageItem data, int index) {
        // The view type is read straight from the item, so whoever builds the items decides which
        // row appears.
        return data.type;
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.view_holder_message_item;
            case 1:
                return R.layout.view_holder_no_more;
            case 2:
                return R.layout.view_holder_load_empty;
        }
        // Unknown view types get layout id 0.
        return 0;
    }
}
