/*
 * Placeholder row for feed content of a type that this holder set has no view for. It shows a hint
 * chosen by the row's view type, plus a button that records a stat event and starts the upgrade
 * check from the row's context.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.upgrade.UpgradeHelper;
import im.yixin.stat.StatTracker;

/**
 * 未知类型holder
 */
public class UnknownHolder extends BaseViewHolder<FeedBundle> {
    private TextView titleView;

    public UnknownHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_detail_vh_feed_unknown, FeedBundle.class);

        titleView = (TextView) itemView.findViewById(R.id.timeline_title);
        itemView.findViewById(R.id.timeline_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.trackEvent("UnknownContentUpdate");
                UpgradeHelper.checkUpgradeFromActivity(itemView.getContext());
            }
        });
    }

    @Override
    public void bind(FeedBundle data) {
        int resId;
        // The text depends only on the adapter view type, not on the bound data; three specific
        // types get their own hint and every other type gets the generic one.
        switch (getItemViewType()) {// 按未知内容的类型选择提示文字
            case 16711683:
                resId = R.string.timeline_unknown_feed_story;
                break;
            case 16711682:
                resId = R.string.timeline_unknown_feed_movie;
                break;
            case 16711681:
                resId = R.string.timeline_unknown_feed_video;
                break;
            default:
                resId = R.string.timeline_unknown_feed;
                break;
        }

        titleView.setText(resId);
    }
}
