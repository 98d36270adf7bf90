/*
 * Shows a video feed in a placeholder view and drives a VideoPlayer taken from a map that the
 * caller supplies. bind looks the player up by feed id, creating one from the first resource if it
 * is missing, then resets it, makes this holder its listener and attaches it to the placeholder's
 * video view. The play, pause and full-screen buttons all find the player through the bound feed,
 * so taps before the first bind do nothing.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.YXFVideoPlaceholder;

import java.util.Map;

/**
 * 视频ViewHolder
 */
public class VideoHolder extends BaseViewHolder<FeedBundle> implements VideoPlayer.VideoPlayerListener {
    /**
     * Owned by the caller and keyed by feed id, so a player outlives this holder across recycling
     * and rebinding.
     */
    private final Map<Long, VideoPlayer> players;
    private YXFVideoPlaceholder placeholder;
    private FeedBundle feed;

    /**
     * listener is captured by the click handlers rather than kept in a field; the play handler
     * notifies it first and then starts playback.
     */
    public VideoHolder(ViewGroup parent, final TimelineActionListener listener, Map<Long, VideoPlayer> players) {
        super(parent, R.layout.timeline_detail_vh_video, FeedBundle.class);
        this.players = players;
        placeholder = (YXFVideoPlaceholder) itemView.findViewById(R.id.timeline_video_placeholder);
        placeholder.setOnPlayClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = findPlayer();
                if (player != null) {
                    listener.onVideoPlay(player);
                    player.play();
                }
            }
        });
        placeholder.setOnPauseClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = findPlayer();
                if (player != null) {
                    player.pause();
                }
            }
        });
        placeholder.setOnFullClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayer player = findPlayer();
                if (player != null) {
                    listener.onVideoFullScreen(v.getContext(), player);
                }
            }
        });
    }

    /**
     * Returns null before the first bind, or when the map holds no player for the bound feed id
     * yet.
     */
    private VideoPlayer findPlayer() {
        VideoPlayer player = null;
        if (feed != null) {
            long feedId = feed.getFeedId();
            if (players.containsKey(feedId)) {
                player = players.get(feedId);
            }
        }
        return player;
    }

    @Override
    public void bind(FeedBundle data) {
        this.feed = data;
        long feedId = feed.getFeedId();
        // Only the first bind for a feed id creates a player, using the URI and duration of
        // resource 0, or a null URI and 0 when the feed has no resources.
        if (!players.containsKey(feedId)) {
            Common.FeedResource resource = null;
            Common.FeedObject feed = data.getFeed();
            if (feed != null && feed.getResourcesCount() > 0) {
                resource = feed.getResources(0);
            }
            if (resource != null) {
                players.put(feedId, new VideoPlayer(Uri.parse(resource.getContent()), resource.getDuration()));
            }
            else {
                players.put(feedId, new VideoPlayer(null, 0L));
            }
        }
        VideoPlayer player = players.get(feedId);
        // Every bind resets the player and re-attaches the listener and video view, since a player
        // kept in the shared map may have been bound to another holder before.
        player.resetState();
        player.setListener(this);

        player.setVideoView(placeholder.getVideoView());
        placeholder.setFullScreenEnabled(true); // 总是可全屏
        placeholder.bindPlayer(player, true);
    }

    /**
     * Each player state change redraws the placeholder through bindPlayer with false as the second
     * argument, where bind passes true.
     */
    @Override
    public void onPlayerStateChanged(VideoPlayer player) {
        placeholder.bindPlayer(player, false);
    }
}
