/*
 * Renders a placeholder card for feed types that have no dedicated layout. The title is chosen by
 * the item view type, and a button records a stat event and starts an upgrade check. The header,
 * actions and date bind as for the other feeds, but no hit-area listener is registered, so tapping
 * the card body does nothing here.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.upgrade.UpgradeHelper;
import im.yixin.stat.StatTracker;

/**
 * 未知的 ViewHolder
 */
public class UnknownViewHolder extends TimelineViewHolder {

    private HeaderHolder headerHolder;
    private ActionHolder actionHolder;
    private DateHolder dateHolder;

    private TextView titleView;

    public UnknownViewHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener, R.layout.timeline_vh_feed_unknown);

        titleView = (TextView) itemView.findViewById(R.id.timeline_title);
        itemView.findViewById(R.id.timeline_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.trackSimpleEvent("UnknownContentUpdate");
                UpgradeHelper.checkUpgradeFromActivity(itemView.getContext());
            }
        });

        headerHolder = new HeaderHolder(itemView, this);
        actionHolder = new ActionHolder(itemView, this);
        dateHolder = new DateHolder(itemView);
    }

    /**
     * Calls super.bind first so that this.bundle, used for the date below, is the bundle passed
     * in.
     */
    @Override
    public void bind(FeedBundle bundle) {
        super.bind(bundle);
        int id;
        // The three listed view-type values map to the video, movie and story titles; any other
        // value uses the generic title.
        switch (getItemViewType()) {
            case 16711681:
                id = R.string.timeline_unknown_feed_video;
                break;
            case 16711682:
                id = R.string.timeline_unknown_feed_movie;
                break;
            case 16711683:
                id = R.string.timeline_unknown_feed_story;
                break;
            default:
                id = R.string.timeline_unknown_feed;
                break;
        }
        this.titleView.setText(id);

        headerHolder.bind(bundle);
        actionHolder.bind(bundle, this);
        dateHolder.bind(this.bundle, position);
    }

    @Override
    public void bindContent() {
        // ignore
    }
}
