/*
 * Decodes a JSON push payload and opens the screen that matches its notify kind, but only when the
 * payload's "to" field equals the given receiver. It returns true once the kind number maps to a
 * known Sync.NotifyKind, whether or not that kind has a handler. An empty argument, a receiver
 * mismatch, an unknown kind, or any Throwable while parsing or starting an activity gives false.
 */
package im.yixin.family.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.util.log.Logger;
import im.yixin.family.protobuf.Sync;
import im.yixin.family.ui.message.activity.MessageCenterActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

public class PushMessageDispatcher {

    public static boolean dispatchPushPayload(Context context, String receiver, String payload) {
        boolean consumed = false;
        if (!TextUtils.isEmpty(receiver)) {
            if (!TextUtils.isEmpty(payload)) {
                try {
                    JSONObject json = JSONObject.parseObject(payload);
                    if (receiver.equals(json.getString("to"))) {
                        // fastjson's getIntValue returns 0 for a missing key, and forNumber
                        // returns null for a number with no enum constant, which leaves consumed
                        // false.
                        Sync.NotifyKind kind = Sync.NotifyKind.forNumber(json.getIntValue("kind"));
                        if (kind != null) {
                            switch (kind) {
                                case NOTIFY_SYSTEM:
                                    // System notices are only logged; no screen is opened.
                                    dispatchSystemNotice(context, json.getLongValue("id"));
                                    break;

                                case NOTIFY_FRESH_STREAM_FEEDS:
                                    dispatchFeedNotice(context, json.getString("family_id"),
                                            json.getLongValue("feed_id"));
                                    break;
                                case NOTIFY_FEED_MESSAGES:
                                    dispatchCommentNotice(context, json.getString("family_id"),
                                            json.getLongValue("feed_id"),
                                            json.getLongValue("comment_id"));
                                    break;
                                // Other known kinds are accepted without any action and still
                                // count as consumed.
                                default:
                                    break;
                            }
                            consumed = true;
                        }
                    }
                } catch (Throwable ex) {
                    // Catching Throwable means a malformed payload only prints its stack trace,
                    // and the method returns false.
                    ex.printStackTrace();
                }
            }
        }
        return consumed;
    }

    private static void dispatchSystemNotice(Context context, long systemId) {
        Logger.debug("PushDispatcher", "system: id " + systemId);
    }

    private static void dispatchFeedNotice(Context context, String familyId, long feedId) {
        Logger.debug("PushDispatcher", "feed: familyId " + familyId + " feedId " + feedId);
        // The feed id only goes to the log; the timeline opens at the family level.
        TimelineActivity.start(context, familyId);
    }

    private static void dispatchCommentNotice(Context context, String familyId,
                                              long feedId, long commentId) {
        Logger.debug("PushDispatcher", "message: familyId " + familyId +
                " feedId " + feedId + " commentId " + commentId);
        // None of the three ids reaches the message center; they are only logged.
        MessageCenterActivity.start(context);
    }

}
