/*
 * Adapter that takes its item count, items and view types from a TimelineDataSet, and guards the
 * positions it passes on.
 */
package im.yixin.family.ui.timeline.dataset;

import im.yixin.family.ui.timeline.c.AdapterItem;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;

public class FeedRecyclerAdapter extends DelegateAdapter {
    private TimelineDataSet dataSource;

    public FeedRecyclerAdapter(ViewHolderFactory viewHolderFactory, TimelineDataSet dataSource) {
        super(viewHolderFactory);
        this.dataSource = dataSource;
    }

    @Override
    public AdapterItem getItem(int position) {
        // Positions at or past the count return AdapterItem.getEmpty() instead of being delegated;
        // negative positions still reach the data set.
        if (position < dataSource.getItemCount()) {
            return dataSource.getItem(position);
        }
        return AdapterItem.getEmpty();
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Both negative and too-large positions report view type -1 without querying the data set.
        if (position < 0 || position >= dataSource.getItemCount()) {
            return -1;
        }
        return dataSource.getItemViewType(position);
    }

    public boolean hasFeeds() {
        return dataSource.hasFeeds();
    }
}
