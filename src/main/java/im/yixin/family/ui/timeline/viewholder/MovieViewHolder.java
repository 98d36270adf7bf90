/*
 * Renders a movie feed card. The shared header, action and date holders bind the common parts, and
 * this class adds a cover image loaded from the feed's first resource and a title from
 * TimelineHelper. Tapping the cover passes the last bound bundle to the listener's movie callback.
 * Taps on the hit area go to the base class onClick.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.media.GlideImageLoader;

/**
 * 电影类 ViewHolder
 */
public class MovieViewHolder extends TimelineViewHolder {

    private HeaderHolder headerHolder;
    private ActionHolder actionHolder;
    private DateHolder dateHolder;

    /**
     * Set on every bind so that cover taps use the latest feed; while it is null, before the first
     * bind, cover taps are ignored.
     */
    private FeedBundle boundBundle;

    private TextView titleView;
    private ImageView coverView;

    public MovieViewHolder(ViewGroup parent, final TimelineActionListener listener) {
        super(parent, listener, R.layout.timeline_vh_feed_movie);

        headerHolder = new HeaderHolder(itemView, this);
        actionHolder = new ActionHolder(itemView, this);
        dateHolder = new DateHolder(itemView);

        titleView = (TextView) itemView.findViewById(R.id.timeline_movie_title);
        coverView = (ImageView) itemView.findViewById(R.id.timeline_movie_cover);

        itemView.findViewById(R.id.timeline_hitarea).setOnClickListener(this);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boundBundle != null && listener != null) {
                    listener.onMovieClick(v.getContext(), boundBundle);
                }
            }
        });
    }

    @Override
    public void bind(FeedBundle bundle) {
        super.bind(bundle);
        this.boundBundle = bundle;

        headerHolder.bind(bundle);
        actionHolder.bind(bundle, this);
        // position was recorded in the base class's onBind and decides whether the date text
        // shows.
        dateHolder.bind(bundle, position);

        Common.FeedObject feed = bundle.getFeed();
        // When the feed is null or has no resources, the cover is not reloaded on this bind.
        if (feed != null && feed.getResourcesCount() > 0) {
            Common.FeedResource res = feed.getResources(0);
            GlideImageLoader.loadImage(coverView, res.getContent());
        }

        titleView.setText(TimelineHelper.getFeedTitle(this.boundBundle));
    }

    @Override
    public void bindContent() {
        // ignore
    }
}
