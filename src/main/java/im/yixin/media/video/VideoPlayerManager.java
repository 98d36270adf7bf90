package im.yixin.media.video;

import android.app.Activity;

/**
 * Keeps one video playing per screen: a video that starts stops the one before.
 */
public class VideoPlayerManager {
    private VideoPlayer current;

    /**
     * Call before player.play().
     */
    public void play(Activity activity, VideoPlayer player) {
        if (current != null && current != player) {
            current.stop();
        }
        current = player;
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public void stop() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }
}
