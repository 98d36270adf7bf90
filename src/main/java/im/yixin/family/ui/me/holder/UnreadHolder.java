/*
 * Binds a settings arrow row that can show an unread count or a plain indicator. The item's data
 * field decides which: a ReadState supplies a count, and a Boolean says whether to show the
 * indicator. The count is clamped by BadgeUtil. A positive result shows the number and hides the
 * indicator; otherwise the number is hidden and the indicator follows the Boolean.
 */
package im.yixin.family.ui.me.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.common.status.BadgeUtil;

/**
 * Desc: 设置页面-未读提示项
 */
public class UnreadHolder extends ItemViewHolder<CommonItem> {

    private TextView displayName;
    private TextView unread;
    private View divider;
    private ImageView indicator;

    public UnreadHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        displayName = (TextView) itemView.findViewById(R.id.display_name);
        unread = (TextView) itemView.findViewById(R.id.unread);
        indicator = (ImageView) itemView.findViewById(R.id.indicator);
        divider = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(CommonItem data) {
        if (!TextUtils.isEmpty(data.label)) {
            displayName.setText(data.label);
        }
        int unreadCount = 0;
        boolean setShow = false;
        // Any other data, including null, gives a count of 0 and no indicator.
        if (data.data instanceof ReadState) {
            unreadCount = ((ReadState)data.data).getUnreadCount();
        } else if (data.data instanceof Boolean) {
            setShow = (Boolean) data.data;
        }
        unreadCount = BadgeUtil.clampBadgeCount(unreadCount);
        // For example, a ReadState with 3 unread shows "3" and hides the indicator, while Boolean
        // true with no count shows only the indicator.
        if (unreadCount > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(String.valueOf(unreadCount));
            indicator.setVisibility(View.GONE);
        } else {
            unread.setVisibility(View.GONE);
            indicator.setVisibility(setShow ? View.VISIBLE : View.GONE);
        }
        divider.setVisibility(data.checked ? View.VISIBLE : View.GONE);
    }
}
