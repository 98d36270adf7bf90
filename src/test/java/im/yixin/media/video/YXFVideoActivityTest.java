/*
 * Checks how the full-screen YXFVideoActivity takes over from a timeline card and keeps the
 * video's position. Each test calls the views' prepared listener with a player from
 * MediaFeeds.prepared, and moves the position with seekTo. The first test plays a card's clip
 * inline, seeks to 3200, opens full screen, and expects the same URL, a start at 3200, and
 * finishing on completion. The second starts the activity directly and expects a pause by the
 * viewer at 7000 to survive the screen pausing and resuming.
 */
package im.yixin.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.media.MediaFeeds;

/**
 * A video playing in a timeline card goes full screen, plays on from where it was, and closes at
 * its end. The
 * platform's video views are Robolectric's shadows: they play nothing, so the test tells them when
 * the stream is ready and how far it has played.
 */
@RunWith(RobolectricTestRunner.class)
public class YXFVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void fullScreenPlaysOnFromTheCardsPosition() throws Exception {
        MediaFeeds feeds = MediaFeeds.family("13900007121");
        // A handful of bytes is enough for the clip: the file store only has to serve them, and
        // the shadow views never decode them.
        String url = feeds.upload(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "clip.mp4", "video/mp4");
        // Type 1 posts a video feed, per MediaFeeds.post; the resource itself also carries type 1
        // and its duration.
        feeds.post(1, Common.FeedResource.newBuilder().setContent(url).setDuration(9000).setType(1).build());
        TimelineActivity timeline = feeds.openTimeline(R.id.timeline_video_placeholder).get();
        View card = MediaFeeds.find(timeline.getWindow().getDecorView(), R.id.timeline_video_placeholder, 0);
        VideoView inline = (VideoView) card.findViewById(R.id.video_view);
        card.findViewById(R.id.video_play).performClick();
        // The inline view only takes a position after its prepared listener has run, so the test
        // calls the listener itself before seeking.
        shadowOf(inline).getOnPreparedListener().onPrepared(MediaFeeds.prepared(url));
        inline.seekTo(3200);

        // The full-screen button must carry the inline position, 3200, into the intent of the
        // screen it starts.
        card.findViewById(R.id.video_full).performClick();

        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(YXFVideoActivity.class.getName(), full.getComponent().getClassName());
        YXFVideoActivity activity = Robolectric.buildActivity(YXFVideoActivity.class, full).setup().get();
        VideoView view = (VideoView) activity.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(view);
        assertEquals(url, video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(MediaFeeds.prepared(url));
        // Once prepared, the full-screen view must have sought to the card's 3200.
        assertEquals(3200, view.getCurrentPosition());
        // START is the shadow's state after start(), so playback begins as soon as the stream is
        // prepared.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(MediaFeeds.prepared(url));
        // Completion of the clip must close the full-screen screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPausedByTheViewerKeepsItsPlaceWhenTheScreenComesBack() throws Exception {
        String url = "http://127.0.0.1/clip.mp4";
        // start takes the URL and the position to begin at; the 3200 passed here is replaced by
        // the viewer's seek to 7000 below.
        YXFVideoActivity.start(app, url, 3200);
        ActivityController<YXFVideoActivity> screen = Robolectric.buildActivity(YXFVideoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        VideoView view = (VideoView) screen.get().findViewById(R.id.video_view);
        shadowOf(view).getOnPreparedListener().onPrepared(MediaFeeds.prepared(url));
        view.seekTo(7000);
        view.pause();

        screen.pause().resume();

        // The screen's own pause and resume must not seek back to the 3200 it was started with,
        // nor lose the viewer's 7000.
        assertEquals(7000, view.getCurrentPosition());
    }
}
