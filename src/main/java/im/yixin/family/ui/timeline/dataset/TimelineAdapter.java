/*
 * Lays out many feeds in one list. Each feed id gets a FeedController that is kept across calls,
 * and rebuild appends each visible feed's rows followed by a type 15 separator row. setBundles
 * replaces the feed order and hands every controller its new bundle. Delete events hide a feed and
 * rebuild the list, and comment events go to the owning controller, which redraws its interaction
 * row. Each handler returns whether the feed id is in the current order.
 */
package im.yixin.family.ui.timeline.dataset;

import android.support.v4.util.ArrayMap;

import im.yixin.family.feed.FeedBundleList;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.c.ItemListAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelineAdapter extends ItemListAdapter {
    /**
     * Never pruned: controllers for feeds left out of a later setBundles stay here, along with
     * their cached image items.
     */
    private Map<Long, FeedController> controllers = new ArrayMap<>();
    private List<Long> feedIds = new ArrayList<>();
    /**
     * Ids are added on deletion and never removed, so a deleted feed stays hidden even if a later
     * setBundles includes it again.
     */
    private Set<Long> hiddenFeedIds = new HashSet<>();

    public TimelineAdapter(ViewHolderFactory viewHolderFactory) {
        super(viewHolderFactory);
    }

    public void setBundles(FeedBundleList bundles) {
        feedIds.clear();
        for (int i = 0; i < bundles.size(); i++) {
            FeedBundle bundle = bundles.getBundle(i);
            long feedId = bundle.getFeedId();

            feedIds.add(feedId);
            if (!controllers.containsKey(feedId)) {
                controllers.put(feedId, new FeedController(feedId));
            }
            FeedController controller = controllers.get(feedId);
            // setBundle throws on an id mismatch, but here the controller was looked up with the
            // bundle's own feed id.
            controller.setBundle(bundle);
        }
        // Unlike onFeedDeleted, this path is not followed by a notifyDataSetChanged call.
        rebuild();
    }

    private void rebuild() {
        recycleItems();
        for (long feedId : feedIds) {
            if (hiddenFeedIds.contains(feedId)) {
                continue;
            }

            FeedController controller = controllers.get(feedId);
            // bind records each feed's interaction index as an absolute position, so those
            // positions hold only until the next rebuild.
            controller.bind(this);

            addData(null, 15);
        }
    }

    /**
     * 处理Feed删除事件
     */
    public boolean onFeedDeleted(FeedDetailEvent event) {
        long feedId = event.getFeedId();
        // The id is added before the membership check, so an id not yet listed is still hidden if
        // it appears later.
        hiddenFeedIds.add(feedId);

        if (feedIds.indexOf(feedId) < 0) {
            return false;
        }
        rebuild();
        notifyDataSetChanged();
        return true;
    }

    /**
     * 处理点赞、评论变更事件
     */
    public boolean onCommentChanged(FeedPageEvent event) {
        long feedId = event.getFeedId();
        if (feedIds.indexOf(feedId) < 0) {
            return false;
        }

        FeedController controller = controllers.get(feedId);
        if (controller != null) {
            controller.onCommentChanged(this, event);
        }

        return true;
    }

    /**
     * 处理评论添加事件
     */
    public boolean onCommentReceived(CommentEvent event) {
        Common.CommentObject comment = event.getComment();
        // A null comment returns false before its feed id is read.
        if (comment == null) {
            return false;
        }

        long feedId = comment.getFeedId();
        if (feedIds.indexOf(feedId) < 0) {
            return false;
        }

        FeedController controller = controllers.get(feedId);
        if (controller != null) {
            controller.onCommentAdded(this, event);
        }

        return true;
    }
}
