/*
 * Static helpers for rendering and sharing timeline feeds. Clicking one of your own comments
 * offers deletion, and clicking anyone else's starts a reply. Sharing builds web-page share data
 * from the feed and records click, cancel and finish stats events. Feed type codes 0, 1 and 2
 * select the photo, video and movie string resources, thumbnails and titles. Date helpers turn a
 * timestamp into relative labels, either as one string or as two display parts. There is also a
 * pooled filler for resource item lists and fixed-colour text spans.
 */
package im.yixin.family.ui.timeline.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.util.DateFormatter;
import im.yixin.util.ToastUtils;
import im.yixin.util.UriUtil;
import im.yixin.family.R;
import im.yixin.family.span.HighlightBackgroundSpan;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.protobuf.Common;
import im.yixin.family.share.ShareUtil;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.dialog.DialogHelper;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareData;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.media.glide.GlideLoaders;
import im.yixin.stat.StatTracker;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimelineHelper {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    private static final String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * One static pool shared by every fillResourceItems call.
     */
    private static final TimelineItem.TimelineItemPool resourcePool = new TimelineItem.TimelineItemPool();

    public static void handleCommentClick(final TimelineActionListener l, FeedBundle bundle,
                                          final RecyclerView.ViewHolder holder, CommentEntry comment) {
        if (l == null || bundle == null) {
            return;
        }
        final String familyId = bundle.getFeed().getFamilyId();
        final long feedId = bundle.getFeedId();
        final long commentId = comment.getId();
        // Your own comment gets a two-item dialog, where item 0 deletes and item 1 cancels. Anyone
        // else's comment opens a reply with its id, uid and name plus the item view and adapter
        // position.
        if (comment.isMine()) {
            DialogHelper.create(holder.itemView.getContext())
                    .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {         // del
                                TimelineActions.deleteComment(familyId, feedId, commentId);
                            }
                            // The dialog is closed for either choice.
                            dialog.cancel();
                        }
                    }).show();
        } else {    // reply
            l.onReplyClick(FeedEntry.createReplyToComment(familyId, feedId, commentId, comment.getUid(),
                    comment.getUserName()), holder.itemView, holder.getAdapterPosition());
        }
    }

    //*************************
    // ↓↓↓ location text
    //*************************
    public static void setLocationText(Common.FeedObject feedObject, TextView textView) {
        String locationText = getLocationText(feedObject);
        textView.setText(locationText);
        // The location is the city and address joined by a space. When both are empty the text is
        // a single space, and trimming it is what hides the view.
        textView.setVisibility(TextUtils.isEmpty(locationText.trim())
                ? View.GONE : View.VISIBLE);
    }

    private static String getLocationText(Common.FeedObject feedObject) {
        return feedObject.getCity() + " " + feedObject.getAddress();
    }
    //*************************
    // ↑↑↑ location text
    //*************************

    //*************************
    // ↓↓ share
    //*************************
    public static void shareFeed(final Activity activity, FeedBundle bundle, String shareUid, final String source) {
        if (activity == null || bundle == null || bundle.getFeed() == null) {
            return;
        }
        // The click event is sent before the share data is built, so it is recorded even if
        // sharing is then cancelled.
        StatTracker.trackEvent("ClickShareContent", "Timeline", StatTracker.newParams(1)
                .put("source", source)
                .build());

        Common.FeedObject feed = bundle.getFeed();
        // The thumbnail can be null when the feed has no resources or its type is not 0 to 2.
        String img = getFeedThumbnail(activity, feed);

        ShareLauncher.createWebPageData().setUrl(getShareMediaUrl(feed, shareUid))
                .setTitle(getShareTitle(activity, bundle)).setThumbUrl(img)
                .setDescription(getShareDescription(activity, bundle))
                .setOnShareListener(new ShareLauncher.ShareCallback() {
                    @Override
                    public void onCancel() {
                        StatTracker.trackEvent("CancelShareContent", "Timeline", StatTracker.newParams(1)
                                .put("source", source)
                                .build());
                    }

                    @Override
                    public void onShareItem(ShareData shareData, ShareChannel shareChannel) {

                    }

                    @Override
                    public void onShareResult(boolean succeed, ShareData shareData,
                                               ShareChannel shareChannel) {
                        // Only successful shares are tracked. Channels or scenes outside the
                        // listed ones send the event with an empty refer.
                        if (succeed) {
                            String refer = "";
                            switch (shareChannel) {
                                case WECHAT:
                                    switch (shareData.getScene()) {
                                        case SESSION:
                                            refer = "内容分享至微信好友";
                                            break;
                                        case TIMELINE:
                                            refer = "内容分享至微信朋友圈";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case YIXIN:
                                    switch (shareData.getScene()) {
                                        case SESSION:
                                            refer = "内容分享至易信好友";
                                            break;
                                        case TIMELINE:
                                            refer = "内容分享至易信朋友圈";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            StatTracker.trackEvent("FinishShareContent", "Timeline", StatTracker.newParams(1)
                                    .put("refer", refer)
                                    .build());
                        }
                    }
                })
                .show(activity);
    }

    /**
     * Type 2 shares its own media URL; every other type shares a link built from family id, feed
     * id and the sharer's uid.
     */
    private static String getShareMediaUrl(Common.FeedObject feed, String shareUid) {
        String mediaUrl;

        switch (feed.getType()) {
            case 2:
                mediaUrl = feed.getMediaUrl();
                break;

            default:
                mediaUrl = ShareUtil.buildShareUrl(feed.getFamilyId(), feed.getId(), shareUid);
                break;
        }

        return mediaUrl;
    }

    /**
     * Prefers the first comment's text, but only when its uid equals bundle.getAuthorUid(); otherwise
     * falls back to a per-type default. Returns null only when the feed is null and no such
     * comment exists.
     */
    private static String getShareDescription(Context context, FeedBundle bundle) {
        Common.FeedObject feed = bundle.getFeed();
        String des = null;
        if (bundle.getCommentCount() > 0) {
            CommentEntry commentEntry = bundle.getComment(0);

            // TextUtils.equals treats two nulls as equal, so a null author uid matches a comment
            // with a null uid.
            if (TextUtils.equals(bundle.getAuthorUid(), commentEntry.getUid())) {
                des = commentEntry.getContent();
            }
        }

        // An author comment with empty text also falls back to the per-type default.
        if (TextUtils.isEmpty(des) && feed != null) {
            switch (feed.getType()) {
                case 2:
                    des = context.getString(R.string.timeline_share_feed_des_movie);
                    break;
                default:
                    des = context.getString(R.string.timeline_share_feed_des);
                    break;
            }
        }

        return des;
    }

    public static void openFromParams(Context context, Map<String, String> parameters) {
        if (parameters == null) {
            ToastUtils.show(context, "参数错误");
        } else {
            // The ids are read from the map without checks and passed straight to the detail
            // screen.
            long fid = ShareUtil.getShareFeedId(parameters);
            String familyId = ShareUtil.getShareFamilyId(parameters);
            ActivityNavigator.openTimelineDetailById(context, familyId, fid);
        }
    }
    //*************************
    // ↑↑ share
    //*************************

    public static void fillResourceItems(List<Common.FeedResource> resources, List<TimelineItem> items) {
        if (resources == null || items == null) {
            return;
        }

        // Items already in the list go back to the pool first. Then one pooled item per resource
        // is appended, named by that resource's content.
        resourcePool.releaseAllUnchecked(items);
        for (Common.FeedResource resource : resources) {
            TimelineItem item = resourcePool.obtain();
            item.setName(resource.getContent());
            items.add(item);
        }
        resourcePool.trim();
    }

    public static String getUploadingTip(Context context, Common.FeedObject feedObject) {
        // Stays null for a null feed or a type other than 0, 1 or 2. Only the photo tip takes an
        // argument, the resource count.
        String uploadingTip = null;
        if (feedObject != null) {
            switch (feedObject.getType()) {
                case 0:
                    uploadingTip = context.getString(R.string.timeline_uploading_tip_photo,
                            feedObject.getResourcesCount());
                    break;

                case 1:
                    uploadingTip = context.getString(R.string.timeline_uploading_tip_video);
                    break;

                case 2:
                    uploadingTip = context.getString(R.string.timeline_uploading_tip_movie);
                    break;
            }
        }

        return uploadingTip;
    }

    /**
     * Falls back to the default message for a null feed or an unknown type; dateText, the formatted
     * shoot date, is the format argument in every case.
     */
    public static String getUploadRemovedTip(Context context, String dateText, Common.FeedObject feedObject) {
        int stringResId = R.string.timeline_upload_removed_default;
        if (feedObject != null) {
            switch (feedObject.getType()) {
                case 0:
                    stringResId = R.string.timeline_upload_removed_photo;
                    break;

                case 1:
                    stringResId = R.string.timeline_upload_removed_video;
                    break;

                case 2:
                    stringResId = R.string.timeline_upload_removed_movie;
                    break;
            }
        }

        return context.getString(stringResId, dateText);
    }

    private static String getFeedThumbnail(Context context, Common.FeedObject feed) {
        // With no resources there is nothing to take a thumbnail from, so null is returned.
        if (feed.getResourcesCount() <= 0) {
            return null;
        }

        // Types 0 and 2 load the first resource through Glide with AutoWidthCrop. Type 1 turns the
        // first resource into a thumbnail URL. Any other type falls through to null.
        switch (feed.getType()) {
            case 0:
                return GlideLoaders.loadUrl(context, feed.getResources(0).getContent(),
                        GlideLoaders.LoaderType.AutoWidthCrop);

            case 1:
                return GlideLoaders.toThumbnailUrl(feed.getResources(0).getContent());

            case 2:
                return GlideLoaders.loadUrl(context, feed.getResources(0).getContent(),
                        GlideLoaders.LoaderType.AutoWidthCrop);
        }

        return null;
    }

    private static String getShareTitle(Context context, FeedBundle bundle) {
        String title;
        // Called only from shareFeed, which has already checked that the feed is not null. Type 2
        // puts the feed title into the string, and every other type uses the display name.
        switch (bundle.getFeed().getType()) {
            case 0:
                title = context.getString(R.string.timeline_share_feed_title_photo, bundle.getDisplayName());
                break;
            case 1:
                title = context.getString(R.string.timeline_share_feed_title_video, bundle.getDisplayName());
                break;
            case 2:
                title = context.getString(R.string.timeline_share_feed_title_movie, getFeedTitle(bundle));
                break;
            default:
                title = context.getString(R.string.timeline_share_feed_title_unknown, bundle.getDisplayName());
                break;
        }

        return title;
    }

    public static String getFeedTitle(FeedBundle bundle) {
        if (bundle == null || bundle.getFeed() == null) {
            return "";
        }

        String title = null;
        // The title comes from the title query parameter of the media URL. Example: a parameter
        // value of My%20Film decodes to My Film. If the parameter is missing or empty, the display
        // name is used instead.
        Map<String, String> params = UriUtil.parseQuery(bundle.getFeed().getMediaUrl());
        if (params != null) {
            title = params.get("title");
        }

        return TextUtils.isEmpty(title) ? bundle.getDisplayName() : URLDecoder.decode(title);
    }

    public static String formatFeedDate(long timestamp) {
        // 时间不能为空,为空用当前时间
        timestamp = timestamp == 0 ? System.currentTimeMillis() : timestamp;

        // 将时间戳转化成Calendar
        Calendar cal1 = Calendar.getInstance(Locale.getDefault());
        cal1.setTimeInMillis(timestamp);

        // 当前日期
        Calendar cal2 = Calendar.getInstance(Locale.getDefault());
        cal2.setTime(new Date());

        // 今天的起始时间
        Calendar todayStart = Calendar.getInstance(Locale.getDefault());
        todayStart.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        // 今天的起始时间
        if (!cal1.before(todayStart)) {
            return "今天";
        }
        // 今年的起始时间
        Calendar currentYear = Calendar.getInstance(Locale.getDefault());
        // Day 0 is replaced by the DATE set to 1 below before the calendar recomputes, so this is
        // 1 January 00:00:00.000 of the current year.
        currentYear.set(cal2.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        currentYear.set(Calendar.DATE, 1);
        currentYear.set(Calendar.MILLISECOND, 0);

        // This year uses the month-day format, and earlier years use the full date format.
        return !cal1.before(currentYear) ? DateFormatter.MONTH_DAY_FORMAT.format(cal1.getTime()) :
                DateFormatter.FULL_DATE_FORMAT.format(cal1.getTime());
    }

    /**
     * Writes two display parts into out, which needs at least two slots. Checks run in order:
     * future, today, yesterday, this week, this month, this year, then older. The first one that
     * matches sets both parts and returns.
     */
    public static void formatFeedDateParts(long ts, String[] out) {
        // 时间不能为空,为空用当前时间
        if (ts == 0) {
            ts = System.currentTimeMillis();
        }

        // 将时间戳转化成Calendar
        Calendar cal1 = Calendar.getInstance(Locale.getDefault());
        cal1.setTimeInMillis(ts);

        // 当前日期
        Calendar cal2 = Calendar.getInstance(Locale.getDefault());
        cal2.setTime(new Date());

        // 当前日期
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // The milliseconds are zeroed once. The later six-field set calls leave that field alone,
        // so every boundary below falls exactly on 00:00:00.000.
        cal.set(Calendar.MILLISECOND, 0);

        // 时间晚于当前时间,显示完整日期
        if (ts > System.currentTimeMillis()) {
            out[0] = formatYearShort(cal1.get(Calendar.YEAR));
            out[1] = DateFormatter.MONTH_DAY_FORMAT.format(cal1.getTime());
            return;
        }

        // 今天
        cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        if (!cal1.before(cal)) {
            out[0] = "今天";
            out[1] = "";
            return;
        }
        // 昨天
        cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
        if (!cal1.before(cal)) {
            out[0] = "昨天";
            out[1] = "";
            return;
        }
        // 本周
        cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Weeks here start on Monday, so a Sunday timestamp from before the current Monday does
        // not count as this week.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (!cal1.before(cal)) {
            out[0] = WEEKDAY_NAMES[cal1.get(Calendar.DAY_OF_WEEK) - 1];
            out[1] = "";
            return;
        }

        // 本月
        cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), 0, 0, 0, 0);
        cal.set(Calendar.DATE, 1);
        if (!cal1.before(cal)) {
            // Within this month the day comes first and the month second. Months are 0-based, so
            // month + 1 is added before the suffix is joined, giving 6月 for June.
            out[0] = cal1.get(Calendar.DAY_OF_MONTH) + "日";
            out[1] = cal1.get(Calendar.MONTH) + 1 + "月";
            return;
        }
        // 今年
        cal.set(cal2.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        cal.set(Calendar.DATE, 1);
        if (!cal1.before(cal)) {
            // Within this year the order is reversed. Example, with today 20 June: 5 March gives
            // 3月 and 5日, while 3 June gives 3日 and 6月.
            out[0] = cal1.get(Calendar.MONTH) + 1 + "月";
            out[1] = cal1.get(Calendar.DAY_OF_MONTH) + "日";
            return;
        }
        // 往年
        out[0] = formatYearShort(cal1.get(Calendar.YEAR));
        out[1] = DateFormatter.MONTH_DAY_FORMAT.format(cal1.getTime());
    }

    private static String formatYearShort(int year) {
        // Keeps the last two digits and zero-pads single digits. Example: 2009 gives 09年 and 2015
        // gives 15年.
        int last2Digit = year % 100;
        return (last2Digit < 10) ? ("0" + last2Digit + "年") : (last2Digit + "年");
    }

    /**
     * Each span fixes its colour in its constructor, so instances carry no settings of their own.
     */
    public static class TimelineNickSpan extends ForegroundColorSpan {
        public TimelineNickSpan() {
            super(0xffff661a);
        }
    }

    public static class TimelineReplySpan extends ForegroundColorSpan {
        public TimelineReplySpan() {
            super(0xff333333);
        }
    }

    public static class TimelineBodySpan extends HighlightBackgroundSpan {
        public TimelineBodySpan() {
            super(0xfff2f1f0);
        }
    }
}
