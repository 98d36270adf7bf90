/*
 * Shows a pinned timeline row by handing its item view and FeedBundle to a
 * TimelineViewHolder.DateHolder, which binds it with a fixed second argument of 0.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.timeline.c.BaseViewHolder;

public class PinViewHolder extends BaseViewHolder<FeedBundle> {

    private TimelineViewHolder.DateHolder pinHolder;

    public PinViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_pin, FeedBundle.class);
        pinHolder = new TimelineViewHolder.DateHolder(itemView);
    }

    @Override
    public void bind(FeedBundle data) {
        pinHolder.bind(data, 0);
    }
}
