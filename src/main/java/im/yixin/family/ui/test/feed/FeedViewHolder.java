/*
 * Looks up the feed_id text view once per holder and, on each bind, shows the FeedBundle's
 * describe text in it.
 */
package im.yixin.family.ui.test.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    private TextView feedIdText;

    public FeedViewHolder(View itemView) {
        super(itemView);

        feedIdText = (TextView) itemView.findViewById(R.id.feed_id);
    }

    public final void bind(FeedBundle feed) {
        feedIdText.setText(feed.describe());
    }
}
