/*
 * Adapter for a single feed's rows. setBundle builds a fresh FeedController for the bundle and has
 * it append that feed's rows. Comment events go to that controller, which updates the bundle and
 * redraws the interaction row.
 */
package im.yixin.family.ui.timeline.dataset;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.ui.timeline.c.ItemListAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;

public class FeedAdapter extends ItemListAdapter {
    private FeedController controller;
    public FeedAdapter(ViewHolderFactory factory) {
        super(factory);
    }

    public void setBundle(FeedBundle bundle) {
        // The old controller is dropped even when the new bundle is null; in that case the list is
        // emptied and comment events are ignored until a non-null bundle arrives.
        controller = null;
        if (bundle != null) {
            controller = new FeedController(bundle.getFeedId());
            controller.setBundle(bundle);
        }

        recycleItems();
        if (controller != null) controller.bind(this);
        notifyDataSetChanged();
    }

    public void onCommentReceived(CommentEvent event) {
        if(controller == null) return;
        controller.onCommentAdded(this, event);
    }

    public void onCommentChanged(FeedPageEvent event) {
        if (controller == null) return;
        controller.onCommentChanged(this, event);
    }
}
