/*
 * Plays a video URL in a VideoView and keeps its playback position across pause, resume and
 * recreation. The start position comes from saved state if there is any, else from the intent.
 * onPause records the current position, onResume seeks back to it, and onSaveInstanceState stores
 * it for the next onCreate. Playback begins in onPrepared, which seeks to the kept position first.
 */
package im.yixin.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.media.R;

/**
 * Plays one video full screen, from a given position, with the platform's controls. It closes
 * when the video ends.
 */
public class YXFVideoActivity extends YXFBaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_POSITION = "position";

    private VideoView videoView;
    private int position;

    /**
     * @param pos where to start, in ms
     */
    public static void start(Context context, String url, long pos) {
        // The position goes in as a long extra and is narrowed to int ms in onCreate.
        Intent intent = new Intent(context, YXFVideoActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_POSITION, pos);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Saved state wins over the intent, so a recreated screen goes on from where it was, not
        // from the first start position.
        position = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_POSITION)
                : (int) getIntent().getLongExtra(EXTRA_POSITION, 0);
        String url = getIntent().getStringExtra(EXTRA_URL);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks before starting so that playing begins at the kept point; 0 starts from
                // the beginning.
                if (position > 0) {
                    videoView.seekTo(position);
                }
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // With no URL nothing is loaded and nothing plays.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A reading of 0, as before the video is prepared, would overwrite the start position, so
        // only positive values are kept.
        if (videoView.getCurrentPosition() > 0) {
            position = videoView.getCurrentPosition();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only seeks, without starting, so a paused video waits at its kept point.
        if (position > 0 && !videoView.isPlaying()) {
            videoView.seekTo(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds the position onPause last took, which onCreate reads back.
        outState.putInt(EXTRA_POSITION, position);
    }
}
