/*
 * Renders a photo feed card. Each bind turns the feed's resources into a reused list of timeline
 * items and hands it, with the listener, to an AssortedPhotoLayout. The shared header, action and
 * date holders bind the rest of the card. A view-detail tap on the layout opens the detail screen
 * for the bound bundle, and bindContent clears the layout's images.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.widget.AssortedPhotoLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 照片类 ViewHolder
 */
public class PhotoViewHolder extends TimelineViewHolder {

    private HeaderHolder headerHolder;
    private ActionHolder actionHolder;
    private DateHolder dateHolder;

    /**
     * One list per holder, passed to fillResourceItems on each bind and then to the layout.
     */
    private List<TimelineItem> photoList = new LinkedList<>();
    private AssortedPhotoLayout photoLayout;

    public PhotoViewHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, listener, R.layout.timeline_vh_feed_photo);

        photoLayout = (AssortedPhotoLayout) itemView.findViewById(R.id.timeline_assorted_photo);
        photoLayout.setViewDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the base class field at click time, so the detail screen opens for the
                // most recently bound feed.
                if (PhotoViewHolder.this.bundle != null) {
                    ActivityNavigator.openTimelineDetailFromBundle(v.getContext(), PhotoViewHolder.this.bundle);
                }
            }
        });

        headerHolder = new HeaderHolder(itemView, this);
        actionHolder = new ActionHolder(itemView, this);
        dateHolder = new DateHolder(itemView);

        itemView.findViewById(R.id.timeline_hitarea).setOnClickListener(this);
    }

    /**
     * Calls super.bind first so that this.bundle is set before the checks below.
     */
    @Override
    public void bind(FeedBundle bundle) {
        super.bind(bundle);

        // When the bundle or its feed is null, nothing is rebound, including the header, actions
        // and date.
        if (this.bundle != null && this.bundle.getFeed() != null) {
            TimelineHelper.fillResourceItems(this.bundle.getFeed().getResourcesList(), photoList);
            photoLayout.setPhotos(photoList, getListener());

            headerHolder.bind(bundle);
            actionHolder.bind(bundle, this);
            dateHolder.bind(bundle, position);
        }
    }

    /**
     * Releases the displayed images only; the bound bundle and the text fields stay as they are.
     */
    @Override
    public void bindContent() {
        if (photoLayout != null) {
            photoLayout.clearImages();
        }
    }
}
