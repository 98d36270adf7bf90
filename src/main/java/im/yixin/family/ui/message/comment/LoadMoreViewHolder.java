/*
 * Holder for the footer row, view type 1 in CommentAdapter with the view_holder_no_more layout; it
 * finds the load_more text view and binds nothing from the item.
 */
package im.yixin.family.ui.message.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommentMessageItem;

public class LoadMoreViewHolder extends ItemViewHolder<CommentMessageItem> {

    private TextView loadMoreView;

    public LoadMoreViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        loadMoreView = itemView.findViewById(R.id.load_more);
    }

    @Override
    public void bindData(CommentMessageItem item) {

    }

}
