/*
 * Renders a video feed card whose players live in a map supplied by the caller. bind creates a
 * player for a feed id the first time it is seen, using the feed's first resource. It then resets
 * that player, makes this holder its listener, gives it the placeholder's video view and binds it
 * to the placeholder. The play, pause and fullscreen buttons look up the player through
 * currentVideo at click time. State changes are shown only if the player still belongs to the
 * bound feed.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.YXFVideoPlaceholder;

import java.util.Map;

/**
 * 视频类 ViewHolder
 */
public class VideoViewHolder extends TimelineViewHolder implements VideoPlayer.VideoPlayerListener {

    /**
     * Supplied by the caller and keyed by getFeedId. Players outlive the holder, so one player can
     * move between holders as views are recycled.
     */
    private final Map<Long, VideoPlayer> videoCache;
    private HeaderHolder headerHolder;
    private ActionHolder actionHolder;
    private DateHolder dateHolder;

    /**
     * currentVideo reads its feed id; while it is null, before the first bind, the buttons find no
     * player and do nothing.
     */
    private FeedBundle boundBundle;

    private YXFVideoPlaceholder videoPlaceholder;

    public VideoViewHolder(ViewGroup parent, final TimelineActionListener listener, Map<Long, VideoPlayer> playerCache) {
        super(parent, listener, R.layout.timeline_vh_feed_video);

        this.videoCache = playerCache;
        videoPlaceholder = (YXFVideoPlaceholder) itemView.findViewById(R.id.timeline_video_placeholder);
        videoPlaceholder.setOnPlayClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = currentVideo();
                if (player != null) {
                    // The listener is notified before play() is called on the player.
                    listener.onVideoPlay(player);
                    player.play();
                }
            }
        });
        videoPlaceholder.setOnPauseClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = currentVideo();
                if (player != null) {
                    player.pause();
                }
            }
        });
        videoPlaceholder.setOnFullClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = currentVideo();
                if (player != null) {
                    listener.onVideoFullScreen(v.getContext(), player);
                }
            }
        });

        headerHolder = new HeaderHolder(itemView, this);
        actionHolder = new ActionHolder(itemView, this);
        dateHolder = new DateHolder(itemView);

        itemView.findViewById(R.id.timeline_hitarea).setOnClickListener(this);
    }

    /**
     * Looks the player up by the bound feed's id; returns null before the first bind or when the
     * map has no entry for that id.
     */
    private VideoPlayer currentVideo() {
        VideoPlayer player = null;
        if (boundBundle != null) {
            long id = boundBundle.getFeedId();
            if (videoCache.containsKey(id)) {
                player = videoCache.get(id);
            }
        }
        return player;
    }

    @Override
    public void bind(FeedBundle bundle) {
        super.bind(bundle);

        this.boundBundle = bundle;
        headerHolder.bind(bundle);
        actionHolder.bind(bundle, this);
        dateHolder.bind(bundle, position);

        // 获取视频缓存实例，不存在时创建
        VideoPlayer video;
        long id = bundle.getFeedId();
        // A player is created only once per feed id; later binds of the same feed reuse the cached
        // player.
        if (!videoCache.containsKey(id)) {
            Common.FeedObject feed = bundle.getFeed();
            Common.FeedResource res = (feed != null && feed.getResourcesCount() > 0) ?
                    feed.getResources(0) : null;
            if (res != null) {
                video = new VideoPlayer(Uri.parse(res.getContent()), res.getDuration());
            } else {
                // A feed with no resources still gets a player, with a null uri and zero duration,
                // so the lookup below finds an entry for this id.
                video = new VideoPlayer(null, 0L);
            }
            videoCache.put(id, video);
        }

        // 获取视频缓存实例
        video = videoCache.get(id);
        // Reset, listener and view are set again on every bind because the player may last have
        // been attached to another holder.
        video.resetState();
        video.setListener(this);
        video.setVideoView(videoPlaceholder.getVideoView());
        videoPlaceholder.setFullScreenEnabled(true);
        // The first bind passes true; onPlayerStateChanged binds the same player again with false.
        videoPlaceholder.bindPlayer(video, true);
    }

    @Override
    public void bindContent() {
        // ignore
    }

    /**
     * Compares by reference with the player that belongs to the currently bound feed.
     */
    @Override
    public void onPlayerStateChanged(VideoPlayer video) {
        // This holder may have been rebound to another feed while this player was loading.
        if (video != currentVideo()) {
            // Resetting the player and clearing its view detaches the stale player from this
            // holder without touching the placeholder.
            video.resetState();
            video.setVideoView(null);
            return;
        }
        videoPlaceholder.bindPlayer(video, false);
    }
}
