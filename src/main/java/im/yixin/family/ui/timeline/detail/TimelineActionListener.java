/*
 * Callback contract that the detail-screen view holders use to hand user actions outward: taps on
 * avatar, photo, movie, like, share and reply, plus video play and full-screen requests, each
 * carrying the view, context or feed data involved.
 */
package im.yixin.family.ui.timeline.detail;

import android.content.Context;
import android.view.View;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.media.video.VideoPlayer;

import java.util.List;

/**
 * 动作回调
 */

public interface TimelineActionListener {
    void onAvatarClick(View view, FeedBundle feed);

    void onPhotoClick(Context context, int position, List<TimelineItem> list);

    void onMovieClick(Context context, FeedBundle feed);

    void onReplyClick(FeedEntry feed, View itemView, int pos);

    void onVideoPlay(VideoPlayer player);

    void onVideoFullScreen(Context context, VideoPlayer player);

    void onLikeClick(View view, FeedBundle feed);

    void onShareClick(View view, FeedBundle feed);
}
