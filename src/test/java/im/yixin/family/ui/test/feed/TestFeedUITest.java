/*
 * Creates a family with thirty-one feeds through the feed manager, then opens the feed test screen
 * and drives its buttons and touches. Row text is read after idling the main looper. Likes and
 * comments are seen only through the first row's text, which awaitRow polls. touch sends either a
 * tap or, by moving the main looper's clock past the long-press timeout while the finger is down,
 * a long press.
 */
package im.yixin.family.ui.test.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;

import java.time.Duration;
import java.util.List;

/**
 * The feed test screen as ActivityNavigator.startTestFeedUI opens it for a family: a feed added
 * by its button is deleted again once added; the family's feeds come back a page of thirty at a
 * time, newest first then the older ones; a tap
 * likes the feed and a second tap takes the like back; a long press comments on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFeedUITest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Idles the main looper first so the adapter's latest binds are on screen before the text is
     * read.
     */
    private static String row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /**
     * For a long press, the main looper's clock is moved on by the long-press timeout plus 100 ms
     * between the down and the up, so the pending long-press callback runs. For example, a 500 ms
     * timeout idles 600 ms. The up time is read after that advance.
     */
    private static void touch(RecyclerView list, int position, boolean longPress) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only row 0 is polled, which is where every like and comment in the test lands.
     */
    private static void awaitRow(final RecyclerView list, final String text) throws Exception {
        TestApp.await(() -> row(list, 0).contains(text));
    }

    @Test
    public void addedFeedsPageBackAndTapsLikeUnlikeAndComment() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900001911");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Ours").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();

        FamilyFeedManager feeds = session.getFeedManager(familyId);
        // Thirty-one feeds is one more than a page of thirty, so the older-feeds button has
        // exactly one feed left to add.
        for (int i = 0; i < 31; i++) {
            feeds.addFeed(Common.FeedObject.newBuilder().setType(0).setDesc("desc").build());
            // Each add is awaited before the next, so the feeds are stored in the order they were
            // sent.
            TestApp.awaitEvent(events, -2147418111);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startTestFeedUI(host, familyId);
        TestFeedUI ui = Robolectric.buildActivity(TestFeedUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) ui.findViewById(R.id.feeds);

        ui.findViewById(R.id.add_feed).performClick();
        // The add_feed button's own add comes first. The next awaited event, read as a
        // FeedDetailEvent, must carry no cause.
        TestApp.awaitEvent(events, -2147418111);
        assertFalse(TestApp.<FeedDetailEvent>awaitEvent(events, -2147418110).hasCause());
        ui.findViewById(R.id.get_newest_feeds).performClick();
        // The newest page stops at thirty of the thirty-one feeds left, and the older-feeds button
        // adds the one remaining feed.
        TestApp.await(() -> list.getAdapter().getItemCount() == 30);
        ui.findViewById(R.id.get_oldest_feeds).performClick();
        TestApp.await(() -> list.getAdapter().getItemCount() == 31);
        // The newest feed comes first and was posted by this account.
        assertTrue(row(list, 0).contains("feed uid: " + session.getAccountId()));

        // A second tap on the same row takes the like back, so the count returns from 1 to 0.
        touch(list, 0, false);
        awaitRow(list, "like count: 1");
        touch(list, 0, false);
        awaitRow(list, "like count: 0");
        touch(list, 0, true);
        awaitRow(list, "comment count: 1");
        // Neither likes nor comments add or remove rows.
        assertEquals(31, list.getAdapter().getItemCount());
    }
}
