/*
 * Reuses CommentAdapter's row types but swaps type 0 for a notification row with its own layout.
 * Every other type falls through to the parent for both holder and layout, so types 1 and 2 keep
 * the footer and empty rows.
 */
package im.yixin.family.ui.message.comment;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;

/**
 * 通知消息adapter
 */

public class NotificationAdapter extends CommentAdapter {

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        switch (viewType) {
            case 0: // notification
                viewHolder = new NotificationViewHolder(parent, inflateItemView(parent, viewType));
                break;
            default:
                return super.newHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Must stay in step with newHolder, since the type 0 holder looks up views that exist in
        // the notification layout.
        switch (viewType) {
            case 0:
                return R.layout.view_holder_notification_message_item;
        }
        return super.getLayoutId(viewType);
    }
}
