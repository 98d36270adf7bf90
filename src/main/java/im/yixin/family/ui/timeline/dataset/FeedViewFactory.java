/*
 * Feed row factory for the full layout: type 2 status rows get an InfoHolder built with false, all
 * other types go to the base factory, and no item offsets are applied.
 */
package im.yixin.family.ui.timeline.dataset;

import android.graphics.Rect;
import android.view.ViewGroup;

import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.detail.holder.InfoHolder;

public class FeedViewFactory extends BaseFeedViewFactory {
    public FeedViewFactory(TimelineActionListener dataSource) {
        super(dataSource);
    }

    @Override
    public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int type) {
        // This flag is the only difference from CompactFeedViewFactory.
        if (type == 2) {
            return new InfoHolder(parent, false);
        }
        return super.createViewHolder(adapter, parent, type);
    }

    @Override
    public void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect) {
        // do nothing
    }
}
