/*
 * Holder for the empty-list placeholder row, view type 2 in CommentAdapter with the
 * view_holder_load_empty layout; it finds the load_empty text view and binds nothing from the
 * item.
 */
package im.yixin.family.ui.message.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommentMessageItem;

public class LoadEmptyViewHolder extends ItemViewHolder<CommentMessageItem> {

    private TextView emptyView;

    public LoadEmptyViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        emptyView = itemView.findViewById(R.id.load_empty);
    }

    @Override
    public void bindData(CommentMessageItem item) {

    }

}
