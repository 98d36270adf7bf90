/*
 * Shows when a feed's content was shot and where, taken from a FeedObject. The date text is the
 * formatted shoot time after a fixed prefix label, and TimelineHelper fills the location view.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.helper.TimelineHelper;

/**
 * 拍摄日期和地址信息ViewHolder
 */

public class InfoHolder extends BaseViewHolder<Common.FeedObject> {
    private TextView dateView, locationView;

    public InfoHolder(ViewGroup parent, boolean line1Visible) {
        super(parent, R.layout.timeline_detail_vh_info, Common.FeedObject.class);
        dateView = (TextView) itemView.findViewById(R.id.timeline_date);
        locationView = (TextView) itemView.findViewById(R.id.timeline_location);
        // The divider's visibility is fixed once per holder at construction and bind never changes
        // it, so the adapter has to create each holder with the flag it needs.
        itemView.findViewById(R.id.line1).setVisibility(line1Visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(Common.FeedObject data) {
        // 加载拍摄日期
        String dateText = "拍摄于" + TimelineHelper.formatFeedDate(data.getShootTime());
        dateView.setText(dateText);

        // 加载地址信息
        TimelineHelper.setLocationText(data, locationView);
    }
}
