/*
 * Turns one FeedBundle into adapter rows and keeps them in step with comment and like changes.
 * bind appends, in order, an avatar row (type 1), media rows chosen by the feed type, a status row
 * (type 2) holding the FeedObject, and an interaction row (type 3), whose index it records. The
 * comment handlers first check that the event belongs to this feed, then update the bundle, then
 * redraw the recorded row. setBundle must come before bind, because bind reads the bundle without
 * checking it.
 */
package im.yixin.family.ui.timeline.dataset;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.c.ItemListAdapter;
import im.yixin.family.ui.timeline.detail.holder.ImageGroupHolder;
import im.yixin.family.ui.timeline.helper.TimelineHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed控制器，负责管理Feed相关的ItemView
 */
public class FeedController {
    /**
     * Fixed at construction; setBundle rejects a null bundle or one with a different feed id by
     * throwing IllegalArgumentException.
     */
    private final long feedId;
    private FeedBundle bundle;
    /**
     * Filled from the feed's resources on the first image bind and kept across later setBundle and
     * bind calls, which never reset it.
     */
    private List<TimelineItem> mediaItems;
    /**
     * Adapter index of the interaction row, recorded during the most recent bind.
     */
    private int interactionPosition;

    public FeedController(long feedId) {
        this.feedId = feedId;
    }

    public void setBundle(FeedBundle bundle) {
        if (bundle == null || feedId != bundle.getFeedId()) {
            throw new IllegalArgumentException("wrong feed");
        }
        this.bundle = bundle;
    }

    public void bind(ItemListAdapter adapter) {
        // FEED_AVATAR
        adapter.addData(bundle, 1);

        // FEED_CONTENT
        Common.FeedObject feed = bundle.getFeed();
        // toMediaType ORs 0xff0000 into the feed type, so feed types 0, 1 and 2 become 16711680,
        // 16711681 and 16711682; any other value, such as 3 giving 16711683, takes the default
        // unsupported row (type 4).
        int mediaType = ItemViewFactory.toMediaType(feed.getType());
        switch (mediaType) {
            case 16711680:
                addImageItems(adapter, feed);
                break;
            case 16711681:
                addVideoItem(adapter, feed);
                break;
            case 16711682:
                addWebItem(adapter, feed);
                break;
            default:
                adapter.addData(bundle, 4);
                break;
        }

        // FEED_STATUS
        adapter.addData(feed, 2);

        // Read just before the interaction row is added, so the count equals that row's index;
        // when many feeds share one adapter, this is the row's absolute position.
        interactionPosition = adapter.getItemCount();

        // FEED_INTERACTION
        adapter.addData(bundle, 3);
    }

    /**
     * 配置Web类消息
     */
    private void addWebItem(ItemListAdapter adapter, Common.FeedObject feed) {
        // With no resources, no media row is added and the avatar row is followed directly by the
        // status row; the video and image paths behave the same way.
        if (feed.getResourcesCount() > 0) {
            adapter.addData(bundle, 17);
        }
    }

    /**
     * 配置视频消息
     */
    private void addVideoItem(ItemListAdapter adapter, Common.FeedObject feed) {
        if (feed.getResourcesCount() > 0) {
            adapter.addData(bundle, 16);
        }
    }

    /**
     * 配置图片消息
     */
    private void addImageItems(ItemListAdapter adapter, Common.FeedObject feed) {
        if (feed.getResourcesCount() > 0) {
            if (mediaItems == null) {
                mediaItems = new ArrayList<>(feed.getResourcesCount());
                TimelineHelper.fillResourceItems(feed.getResourcesList(), mediaItems);
            }

            int totalCount = mediaItems.size();
            int remainder = totalCount % 3;

            // Exactly three images give a type 11 row created with 0 and a type 12 row created
            // with 1, instead of one type 13 row.
            if (totalCount == 3) {
                adapter.addData(ImageGroupHolder.create(0, mediaItems), 11);
                adapter.addData(ImageGroupHolder.create(1, mediaItems), 12);
            } else {
                // Otherwise the leftover images (count mod 3) come first: one leftover gives a
                // type 11 row at 0, two give a type 12 row at 0, and each full triple then gets a
                // type 13 row. For example, 8 images give remainder 2, a type 12 row at 0, then
                // type 13 rows at 2 and 5.
                switch (remainder) {
                    case 1:
                        adapter.addData(ImageGroupHolder.create(0, mediaItems), 11);
                        break;
                    case 2:
                        adapter.addData(ImageGroupHolder.create(0, mediaItems), 12);
                        break;
                }

                int count = ((totalCount - remainder) / 3);
                for (int i = 0; i < count; i++) {
                    adapter.addData(ImageGroupHolder.create(remainder + (i * 3), mediaItems), 13);
                }
            }
        }
    }

    /**
     * 通知Feed评论已添加
     */
    public void onCommentAdded(ItemListAdapter adapter, CommentEvent event) {
        // The event key is compared with the bundle's family id, and the comment's own feed id
        // with the bundle's feed id.
        if (!matchesFeed(event.getKey(), event.getComment().getFeedId())) {
            return;
        }
        bundle.addComment(event.getComment());
        refreshItem(adapter);
    }

    /**
     * 通知Feed评论（或赞）已更新
     */
    public void onCommentChanged(ItemListAdapter adapter, FeedPageEvent event) {
        // Here the event's feed id is compared. Its comment id is the value passed to
        // removeComment or removeLike.
        if (!matchesFeed(event.getKey(), event.getFeedId())) {
            return;
        }

        // isComment selects removeComment; otherwise removeLike.
        if (event.isComment()) {
            bundle.removeComment(event.getCommentId());
        } else {
            bundle.removeLike(event.getCommentId());
        }

        refreshItem(adapter);
    }

    private void refreshItem(ItemListAdapter adapter) {
        // Only the single row at interactionPosition is redrawn.
        adapter.notifyItemChanged(interactionPosition);
    }

    private boolean matchesFeed(String familyId, long feedId) {
        // The null check comes first, so events that arrive before setBundle return false instead
        // of throwing.
        return (bundle != null) && bundle.getFamilyId().equals(familyId) && bundle.getFeedId() == feedId;
    }
}
