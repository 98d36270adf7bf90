/*
 * Runs a picture movie end to end against the test backend. It registers a user, creates a family,
 * adds a picture movie, waits for its short URL and posts a feed with that URL. It then opens the
 * timeline, polls until a MovieViewHolder is bound, clicks its cover and launches the
 * MovieDetailActivity intent that the click started. The checks cover the URL the page loads, the
 * content the backend serves there, the toolbar menu, and the music script on resume and on pause.
 * setUp starts recording events after the restart, so the awaited events come from this test.
 */
package im.yixin.family.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.media.ShortUrlResult;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.ui.timeline.viewholder.MovieViewHolder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * A movie posted to the family, opened from its card on the timeline: the detail page loads the
 * movie's page from the backend and has its music played while shown and paused when left.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailActivityTest {

    /**
     * The card click's intent is read from the application's shadow, not from the timeline
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private List<YXFEvent> events;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
        // Recording starts here, before the test registers, so no event it awaits can be missed.
        events = TestApp.record();
    }

    @Test
    public void movieCardOpensTheMoviePageAndPlaysIt() throws Exception {
        FamilySession session = TestApp.register("13900005211");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Seaside").build());
        // Waits for the family event and takes the new family's id from it.
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        // The movie's JSON carries the title Picnic, an audioUrl and an empty slide list.
        session.getPicMovieService().addPicMovie(familyId, 2, "{\"title\":\"Picnic\",\"audioUrl\":\"default_music\",\"slides\":[]}");
        // The short URL from the event plus ?title=Picnic is the URL the detail page must load.
        String movieUrl = TestApp.<ShortUrlResult>awaitEvent(events, -2146959357).getUrl() + "?title=Picnic";
        session.getFeedManager(familyId).addFeed(Common.FeedObject.newBuilder().setType(2).setFamilyId(familyId)
                .setMediaUrl(movieUrl).setShootTime(System.currentTimeMillis()).build());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startTimeline only queues an intent on the caller, and the timeline is then built from
        // that intent.
        ActivityNavigator.startTimeline(caller);
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView cards = (RecyclerView) timeline.findViewById(R.id.recycler_view);
        MovieViewHolder[] card = new MovieViewHolder[1];
        // Each poll advances the main looper by 100 ms so the list can bind its cards. The last
        // movie holder found wins, and polling stops once there is one.
        TestApp.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (cards.getChildViewHolder(cards.getChildAt(i)) instanceof MovieViewHolder) {
                    card[0] = (MovieViewHolder) cards.getChildViewHolder(cards.getChildAt(i));
                }
            }
            return card[0] != null;
        });
        card[0].itemView.findViewById(R.id.timeline_movie_cover).performClick();
        // The click must start MovieDetailActivity, as the next assertion checks.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MovieDetailActivity> detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();

        WebView page = (WebView) detail.get().findViewById(R.id.web_view);
        assertEquals(movieUrl, shadowOf(page).getLastLoadedUrl());
        // The backend must serve a page that defines cinemaInfo and calls it with the movie's
        // JSON.
        String served = read(movieUrl);
        assertTrue(served.contains("function cinemaInfo") && served.contains("cinemaInfo({\"title\":\"Picnic\""));
        // After setup the last script evaluated must be resumeMusic, so the music plays while the
        // page is shown.
        assertEquals("javascript:window.jsonRPC.nativeEvent.Trigger2('resumeMusic')", shadowOf(page).getLastEvaluatedJavascript());
        Toolbar toolbar = (Toolbar) detail.get().findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_share).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_more).isVisible());

        // Pausing the detail screen must leave pauseMusic as the last script evaluated.
        detail.pause();

        assertEquals("javascript:window.jsonRPC.nativeEvent.Trigger2('pauseMusic')", shadowOf(page).getLastEvaluatedJavascript());
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // Reads the whole response and decodes it as UTF-8.
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return text;
    }
}
