/*
 * Static handlers for timeline interactions: opening the family photo, deleting feeds and
 * comments, sending comments, liking, and opening images, movies and videos. Actions that change
 * data go through getFeedManager, which looks up the family's FamilyFeedManager in the current
 * session. When either the session or the manager is missing, the action does nothing and reports
 * nothing. Several actions also log a StatTracker event with the page label passed in before they
 * act.
 */
package im.yixin.family.ui.timeline.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import im.yixin.family.media.MediaFile;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.dialog.DialogHelper;
import im.yixin.family.ui.common.activity.AvatarFamilyPhotoActivity;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.webview.MovieDetailActivity;
import im.yixin.media.glide.GlideLoaders;
import im.yixin.media.imagepicker.ui.RemoteImagePreviewActivity;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.YXFVideoActivity;
import im.yixin.stat.StatTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态相关界面的各种交互动作处理
 */

public class TimelineActions {

    public static void openFamilyPhotoFromFragment(Fragment fragment, FeedBundle feed) {
        // A null feed or fragment does nothing.
        if (feed == null || fragment == null) {
            return;
        }
        // Owners open the photo through the fragment with a source label; other members use
        // launchDefault with the fragment's context.
        if (feed.isOwner()) {
            AvatarFamilyPhotoActivity.launchFromFragment(fragment, feed.getDisplayPhoto(), "首页进入");
        } else {
            AvatarFamilyPhotoActivity.launchDefault(fragment.getContext(), feed.getDisplayPhoto());
        }
    }

    public static void openFamilyPhotoFromActivity(Activity activity, FeedBundle feed) {
        if (feed == null || activity == null) {
            return;
        }
        if (feed.isOwner()) {
            // Same split as the fragment version, with launchForResult on the activity.
            AvatarFamilyPhotoActivity.launchForResult(activity, feed.getDisplayPhoto(), "首页进入");
        } else {
            AvatarFamilyPhotoActivity.launchDefault(activity, feed.getDisplayPhoto());
        }
    }

    public static void showDeleteDialog(final Context ctx, final String familyId, final long feedId, final DialogInterface.OnClickListener listener) {
        DialogHelper.create(ctx)
                .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The caller's listener hears every click, including cancel, before any
                        // deletion starts.
                        if (listener != null) {
                            listener.onClick(dialogInterface, i);
                        }
                        switch (i) {
                            case 0:
                                removeFeed(familyId, feedId);
                                break;
                        }
                        // The dialog is closed after either choice.
                        dialogInterface.cancel();
                    }
                }).show();
    }

    /**
     * 提交评论，区分回复评论与直接评论
     */
    public static void submitComment(FeedEntry entry) {

        // The entry's family id picks the service. With no current session
        // or no matching service, nothing is tracked or sent.
        FamilyFeedManager service = getFeedManager(entry.getFamilyId());
        if (service == null) {
            return;
        }
        // A reply to a comment is sent with its comment id and replied-to uid. Otherwise only the
        // feed id and text are sent.
        if (entry.isReplyToComment()) {
            StatTracker.trackEvent("ReplyComment", "Timeline", StatTracker.newParams(1).put("page", entry.getPage()).build());
            service.replyComment(entry.getFeedId(), entry.getCommentId(), entry.getReplyToUid(), entry.getText());
        } else {
            StatTracker.trackEvent("SendComment", "Timeline", StatTracker.newParams(1).put("page", entry.getPage()).build());
            service.commentFeed(entry.getFeedId(), entry.getText());
        }
    }

    public static void deleteComment(String familyId, long feedId, long commentId) {
        FamilyFeedManager service = getFeedManager(familyId);
        // With no session or no manager for the family, the deletion is dropped without notice.
        if (service != null) {
            service.deleteComment(feedId, commentId);
        }
    }

    private static FamilyFeedManager getFeedManager(String familyId) {
        // A null session short-circuits, so session.getFeedManager is called only when a session
        // exists.
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session == null ? null : session.getFeedManager(familyId);
    }

    /**
     * 切换赞状态
     */
    public static void toggleLike(FeedBundle feed, String detail) {

        Common.FeedObject object = feed.getFeed();
        // Without a feed object there is no id to act on, so nothing is tracked or sent.
        if (object == null) {
            return;
        }
        // hasLiked picks the direction: a feed not yet liked gets liked, otherwise the like is
        // cancelled, both by the feed object's family id and id.
        if (!feed.hasLiked()) {
            StatTracker.trackEvent("ClickLike", "Timeline", StatTracker.newParams(1).put("page", detail).build());
            likeFeed(object.getFamilyId(), object.getId());
        } else {
            StatTracker.trackEvent("CancelLike", "Timeline", StatTracker.newParams(1).put("page", detail).build());
            unlikeFeed(object.getFamilyId(), object.getId(), feed.getLikeId());
        }
    }

    private static void likeFeed(String familyId, long feedId) {
        FamilyFeedManager service = getFeedManager(familyId);
        if (service != null) {
            service.likeFeed(feedId);
        }
    }

    private static void unlikeFeed(String familyId, long feedId, long likeId) {
        FamilyFeedManager service = getFeedManager(familyId);
        if (service != null) {
            service.unlikeFeed(feedId);
        }

    }

    public static void removeFeed(String familyId, long feedId) {
        FamilyFeedManager service = getFeedManager(familyId);
        if (service != null) {
            // Follows the same no-op rule as the other service calls.
            service.deleteFeed(feedId);
        }
    }

    /**
     * 查看大图
     *
     * @param index     图片下标
     */
    public static void showLargeImages(Context activity, int index, List<TimelineItem> imageUrls, String tag) {
        // One MediaFile per item, in list order, so index selects the tapped image in the preview.
        ArrayList<MediaFile> medias = new ArrayList<>(imageUrls.size());
        MediaFile.MediaFileBuilder builder;
        for (TimelineItem url : imageUrls) {
            // The item's name is used as the media path.
            builder = MediaFile.MediaFileBuilder.create().setPath(url.getName());
            // The product is zero when getCellWidth() or getCellHeight() is zero, and then the image
            // gets a square a quarter of the screen wide on each side. For example 0 × 480 falls
            // back to the square, while 640 × 480 becomes width 640 and height 480.
            if (url.getCellWidth() * url.getCellHeight() == 0) {
                builder
                        .setWidth(GlideLoaders.getQuarterScreenWidth(activity))
                        .setHeight(GlideLoaders.getQuarterScreenWidth(activity));
            } else {
                builder
                        .setWidth(url.getCellWidth())
                        .setHeight(url.getCellHeight());
            }
            medias.add(builder.build());
        }
        // Tracked once the list is built; the preview then opens at index.
        StatTracker.trackEvent("Largeview", "Timeline", StatTracker.newParams(1).put("page", tag).build());
        RemoteImagePreviewActivity.start(activity, index, medias);
    }

    /**
     * 打开电影详情页
     */
    public static void playMovie(Context ctx, FeedBundle feed, String detail) {
        // Tracked before the URL check, so a click on a feed without a media URL is still counted.
        StatTracker.trackEvent("ClickMovie", "Timeline", StatTracker.newParams(1).put("page", detail).build());
        Common.FeedObject object = feed.getFeed();
        String movieUrl = object != null ? object.getMediaUrl() : null;
        // A null feed object or an empty URL opens nothing.
        if (!TextUtils.isEmpty(movieUrl)) {
            MovieDetailActivity.start(ctx, movieUrl, feed);
        }
    }

    /**
     * 播放视频全屏版本
     */
    public static void playVideoFullScreen(Context ctx, VideoPlayer player, String detail) {
        StatTracker.trackEvent("VideoFullScreen", "Timeline", StatTracker.newParams(1).put("page", detail).build());
        // The player's URL and current position are handed to the full-screen activity.
        YXFVideoActivity.start(ctx, player.getUrl(), player.getPosition());
    }

}
