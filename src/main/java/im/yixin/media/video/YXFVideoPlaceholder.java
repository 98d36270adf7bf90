/*
 * A frame that inflates a layout holding a VideoView, a cover image, play, pause and full-screen
 * buttons and a length label, and switches their visibility from a VideoPlayer's state. Callers
 * supply the click listeners and hand its VideoView to the player. bindPlayer then redraws the
 * frame from the player each time it is called.
 */
package im.yixin.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import im.yixin.media.GlideImageLoader;
import im.yixin.media.R;
import im.yixin.util.DateFormatter;

/**
 * A video's place in a list: its cover with the length and a play button until it plays, then
 * the video with pause and full-screen buttons.
 */
public class YXFVideoPlaceholder extends FrameLayout {
    private final VideoView videoView;
    private final ImageView coverView;
    private final View playView;
    private final View pauseView;
    private final View fullView;
    private final TextView durationText;
    private boolean fullScreenEnabled;

    public YXFVideoPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated straight into this frame, so the lookups below find the children.
        LayoutInflater.from(context).inflate(R.layout.video_placeholder, this, true);
        videoView = (VideoView) findViewById(R.id.video_view);
        coverView = (ImageView) findViewById(R.id.video_cover);
        playView = findViewById(R.id.video_play);
        pauseView = findViewById(R.id.video_pause);
        fullView = findViewById(R.id.video_full);
        durationText = (TextView) findViewById(R.id.video_duration);
    }

    public void setOnPlayClicked(OnClickListener listener) {
        playView.setOnClickListener(listener);
    }

    public void setOnPauseClicked(OnClickListener listener) {
        pauseView.setOnClickListener(listener);
    }

    public void setOnFullClicked(OnClickListener listener) {
        fullView.setOnClickListener(listener);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Read only in bindPlayer, so a change shows at the next bind.
     */
    public void setFullScreenEnabled(boolean enabled) {
        this.fullScreenEnabled = enabled;
    }

    /**
     * Shows player's state.
     *
     * @param firstBind true when the player is newly bound here: its cover is loaded then
     */
    public void bindPlayer(VideoPlayer player, boolean firstBind) {
        int state = player.getState();
        boolean idle = state == VideoPlayer.STATE_IDLE;
        // The cover loads on first bind only, so state changes don't reload it; a player without a
        // URI leaves the cover as it was.
        if (firstBind && player.getUri() != null) {
            GlideImageLoader.loadVideoThumbnail(coverView, player.getUri());
        }
        coverView.setVisibility(idle ? VISIBLE : GONE);
        // The cover and the length show only while idle; the length also needs a known duration
        // above 0.
        durationText.setVisibility(idle && player.getDuration() > 0 ? VISIBLE : GONE);
        // Milliseconds become whole seconds; for example, 65,400 ms gives 65.
        durationText.setText(DateFormatter.formatDuration((int) (player.getDuration() / 1000)));
        // Play shows while idle or paused, pause shows only while playing, and neither shows while
        // preparing.
        playView.setVisibility(state == VideoPlayer.STATE_PLAYING || state == VideoPlayer.STATE_PREPARING ? GONE : VISIBLE);
        pauseView.setVisibility(state == VideoPlayer.STATE_PLAYING ? VISIBLE : GONE);
        // Full screen needs both the flag and a video to play.
        fullView.setVisibility(fullScreenEnabled && player.getUri() != null ? VISIBLE : GONE);
    }
}
