/*
 * Checks the media on timeline cards. One test posts an uploaded 900 by 500 PNG and waits until
 * the first cell of the assorted-photo view has a drawable. The other posts two video resources
 * and taps play on each placeholder in turn. It checks that starting the second stops the first,
 * and that pausing the activity stops the one still playing. Each test builds its own family and
 * feeds through MediaFeeds. The play helper fires the video view's prepared listener itself, right
 * after the click.
 */
package im.yixin.family.ui.timeline.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.media.MediaFeeds;

/**
 * The media of timeline cards: photos fetched from the file store, and
 * videos played inline one at a time, stopped when the timeline goes away. The platform's video
 * view is Robolectric's shadow: it plays nothing, so the test tells it when the stream is ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TimelineMediaTest {

    @Before
    public void setUp() throws Exception {
        // Both calls run before every test, so each test starts from a restarted app with the
        // backend in place.
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void cardPhotoIsFetchedFromTheStore() throws Exception {
        MediaFeeds feeds = MediaFeeds.family("13900007105");
        // The resource carries, as its content, the String that upload returns for the stored PNG.
        feeds.post(0, Common.FeedResource.newBuilder()
                .setContent(feeds.upload(MediaFeeds.png(900, 500, 0x336699), "wide.png", "image/png")).build());
        // Only the activity is used here, so the controller that openTimeline returns is dropped
        // after get.
        TimelineActivity timeline = feeds.openTimeline(R.id.timeline_assorted_photo).get();
        // find's last argument picks which view with that id is returned, 0 being the first under
        // the decor view.
        ViewGroup photos = (ViewGroup) MediaFeeds.find(timeline.getWindow().getDecorView(), R.id.timeline_assorted_photo, 0);
        final ImageView cell = (ImageView) photos.getChildAt(0);

        // The photo is not set at once, so the test waits through awaitFrames until the cell has a
        // drawable.
        MediaFeeds.awaitFrames(() -> cell.getDrawable() != null);

        // Checks that the drawable has a positive width, not only that some drawable was set.
        assertTrue(cell.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void oneVideoPlaysAtATimeAndStopsWhenTheTimelineGoesAway() throws Exception {
        MediaFeeds feeds = MediaFeeds.family("13900007111");
        // The two uploads differ by one trailing byte, so each gets its own content string and
        // URI, which the final URI check relies on.
        String first = feeds.upload(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "first.mp4", "video/mp4");
        String second = feeds.upload(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 1}, "second.mp4", "video/mp4");
        feeds.post(1, Common.FeedResource.newBuilder().setContent(first).setDuration(5000).setType(1).build());
        feeds.post(1, Common.FeedResource.newBuilder().setContent(second).setDuration(7000).setType(1).build());
        ActivityController<TimelineActivity> controller = feeds.openTimeline(R.id.timeline_video_placeholder);
        TimelineActivity timeline = controller.get();
        // Waiting for the placeholder at index 1 makes sure both video cards are in the view tree
        // before either is looked up.
        MediaFeeds.awaitFrames(() -> placeholder(timeline, 1) != null);
        View a = placeholder(timeline, 0);
        View b = placeholder(timeline, 1);

        // After play, the first card must be started, with its pause button shown and its cover
        // hidden.
        play(a);
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_pause).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_cover).getVisibility());
        // Starting the second card is what must stop the first: only one video plays at a time.
        play(b);

        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_play).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_cover).getVisibility());
        assertEquals(ShadowVideoView.START, video(b).getCurrentVideoState());
        // The test does not fix the order of the cards on screen, so it only requires b to play
        // whichever upload a does not.
        assertEquals(first.equals(video(a).getVideoURIString()) ? second : first, video(b).getVideoURIString());

        // Pausing the activity through its controller stands for the timeline going away, and b,
        // the one still playing, must stop and show its play button again.
        controller.pause();
        assertEquals(ShadowVideoView.STOP, video(b).getCurrentVideoState());
        assertEquals(View.VISIBLE, b.findViewById(R.id.video_play).getVisibility());
    }

    /**
     * n counts the video placeholders in the window's view tree, 0 for the first.
     */
    private static View placeholder(TimelineActivity timeline, int n) {
        return MediaFeeds.find(timeline.getWindow().getDecorView(), R.id.timeline_video_placeholder, n);
    }

    /**
     * Returns the shadow of the placeholder's VideoView, which records its play state and the URI
     * set on it.
     */
    private static ShadowVideoView video(View placeholder) {
        return shadowOf((VideoView) placeholder.findViewById(R.id.video_view));
    }

    /** Taps play, then the stream gets ready. */
    private static void play(View placeholder) throws Exception {
        // The prepared listener is fetched after the click, and MediaFeeds.prepared is given the
        // URI the video view holds at that point.
        placeholder.findViewById(R.id.video_play).performClick();
        video(placeholder).getOnPreparedListener().onPrepared(MediaFeeds.prepared(video(placeholder).getVideoURIString()));
    }
}
