/*
 * Shows an e-album feed as a cover image and a title, and tapping the cover hands the bound
 * FeedBundle to the listener's onMovieClick. The cover is loaded from the content of the feed's
 * first resource, and the title comes from TimelineHelper.getFeedTitle.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.media.GlideImageLoader;

/**
 * 电子相册ViewHolder
 */
public class MovieHolder extends BaseViewHolder<FeedBundle> {
    private ImageView coverView;
    private TextView titleView;
    private TimelineActionListener listener;
    private FeedBundle feed;

    public MovieHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, R.layout.timeline_detail_vh_movie, FeedBundle.class);
        this.listener = listener;
        coverView = (ImageView) itemView.findViewById(R.id.timeline_movie_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MovieHolder.this.listener != null && feed != null) {
                    MovieHolder.this.listener.onMovieClick(v.getContext(), feed);
                }
            }
        });
        titleView = (TextView) itemView.findViewById(R.id.timeline_movie_title);
    }

    @Override
    public void bind(FeedBundle data) {
        this.feed = data;
        // This local shadows the field: here feed is the FeedObject, while the field keeps the
        // whole bundle for the cover click handler.
        Common.FeedObject feed = data.getFeed();
        // With no FeedObject or no resources, no load is started and the cover view is left as it
        // was.
        if (feed != null && feed.getResourcesCount() > 0) {
            Common.FeedResource resource = feed.getResources(0);
            GlideImageLoader.loadImage(coverView, resource.getContent());
        }

        titleView.setText(TimelineHelper.getFeedTitle(data));
    }
}
