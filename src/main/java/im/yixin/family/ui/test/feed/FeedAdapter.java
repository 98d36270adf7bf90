/*
 * RecyclerView adapter that keeps no copy of its own: the item count and each bound row come
 * straight from the FeedStore. Every store change therefore needs a notify call on the adapter,
 * which TestFeedFragment's store listener makes.
 */
package im.yixin.family.ui.test.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.feed3.FeedStore;

public class FeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {

    private final Context context;
    private final FeedStore store;

    public FeedAdapter(final Context context, FeedStore store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false);
        return new FeedViewHolder(root);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        holder.bind(store.getFeed(position));
    }

    @Override
    public int getItemCount() {
        return store.size();
    }

    /**
     * Lets the touch listener map a tapped position to its FeedBundle through the same store the
     * rows were bound from.
     */
    public final FeedStore getStore() {
        return store;
    }
}
