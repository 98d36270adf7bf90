package im.yixin.media.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * One video of a list, with its playing state and position. It plays in the VideoView it is given
 * and tells its listener of every change of state.
 */
public class VideoPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    /**
     * Told whenever the player's state changes.
     */
    public interface VideoPlayerListener {
        void onPlayerStateChanged(VideoPlayer player);
    }

    private final Uri uri;
    private long duration;
    private long position;
    private int state = STATE_IDLE;
    private VideoView videoView;
    private VideoPlayerListener listener;

    /**
     * @param uri      the video, or null when the feed has none
     * @param duration its length in ms, until the video itself tells
     */
    public VideoPlayer(Uri uri, long duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Stops playing in the view it had, keeping the position, so that a new view can take it.
     */
    public void resetState() {
        if (state != STATE_IDLE) {
            position = getPosition();
            if (videoView != null) {
                videoView.stopPlayback();
            }
            state = STATE_IDLE;
        }
    }

    /**
     * Plays from the kept position.
     */
    public void play() {
        if (uri == null || videoView == null) {
            return;
        }
        if (state == STATE_PAUSED) {
            videoView.start();
            setState(STATE_PLAYING);
            return;
        }
        final VideoView view = videoView;
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (view != videoView || state != STATE_PREPARING) {
                    return;
                }
                if (mp.getDuration() > 0) {
                    duration = mp.getDuration();
                }
                if (position > 0) {
                    view.seekTo((int) position);
                }
                view.start();
                setState(STATE_PLAYING);
            }
        });
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (view == videoView) {
                    position = 0;
                    setState(STATE_IDLE);
                }
            }
        });
        view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (view == videoView) {
                    setState(STATE_IDLE);
                }
                return true;
            }
        });
        view.setVideoURI(uri);
        setState(STATE_PREPARING);
    }

    public void pause() {
        if (state == STATE_PLAYING && videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * Stops playing and frees the view, keeping the position.
     */
    public void stop() {
        if (state != STATE_IDLE) {
            resetState();
            notifyListener();
        }
    }

    public String getUrl() {
        return uri != null ? uri.toString() : null;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Where playing is, or would go on from, in ms.
     */
    public long getPosition() {
        if (state == STATE_PLAYING && videoView != null) {
            return videoView.getCurrentPosition();
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPlayerStateChanged(this);
        }
    }
}
