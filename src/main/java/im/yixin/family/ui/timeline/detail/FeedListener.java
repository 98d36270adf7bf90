package im.yixin.family.ui.timeline.detail;

import im.yixin.family.ui.timeline.b.FeedEntry;

/**
 * 动作回调
 */

public interface FeedListener {
    /**
     * Callbacks from the feed detail screen; only onReplyRequested carries the affected entry.
     */
    void onReplyRequested(FeedEntry feed);

    /**
     * Closes the reply panel; called before the share flow starts.
     */
    void dismissReplyPanel();

    void onReplySent();
}
