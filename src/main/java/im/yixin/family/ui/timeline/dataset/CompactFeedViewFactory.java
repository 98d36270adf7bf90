/*
 * Feed row factory for the compact layout: type 2 status rows get an InfoHolder built with true,
 * all other types go to the base factory, and no item offsets are applied.
 */
package im.yixin.family.ui.timeline.dataset;

import android.graphics.Rect;
import android.view.ViewGroup;

import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.detail.holder.InfoHolder;

public class CompactFeedViewFactory extends BaseFeedViewFactory {
    public CompactFeedViewFactory(TimelineActionListener dataSource) {
        super(dataSource);
    }

    @Override
    public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int type) {
        // Type 2 is the status row that FeedController adds, carrying the FeedObject.
        if (type == 2) {
            return new InfoHolder(parent, true);
        }
        return super.createViewHolder(adapter, parent, type);
    }

    @Override
    public void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect) {
        // do nothing
    }
}
