/*
 * Tests the message center against the stub backend, covering two sources of messages. Comments
 * and likes come from myFeedLikedThenCommented, which logs in as a second user on the same app to
 * act on the first user's post, then switches back. Official notifications are posted on the
 * backend and picked up once the main looper is advanced 31 seconds. The tests check list rows,
 * unread counts and indicators on the timeline, the self center row and the message tabs, clearing
 * through the toolbar, and the screens opened by clicking messages. Views are found by their text
 * using withText and row.
 */
package im.yixin.family.ui.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event2.CommentFeedResponse;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.me.SelfCenterActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.ui.timeline.activity.TimelineDetailActivity;
import im.yixin.family.ui.webview.GlobalWebViewActivity;

import java.time.Duration;
import java.util.List;

/**
 * The message center against the backend replacement: comments and likes a second user left on
 * my feed, listed, opened and cleared; an official notification brought by the light sync, its
 * badges in the timeline, the settings list and the tab, listed and read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events recorded since setUp; tests clear it before awaiting a code that already fired, so
     * the wait needs a fresh event.
     */
    private List<YXFEvent> events;
    /**
     * Family and post created by myFeedLikedThenCommented, kept so assertions can match the detail
     * intent's extras.
     */
    private String familyId;
    private long feedId;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
        events = TestApp.record();
    }

    /**
     * I post in a family whose invited member, Grandpa, then signs in on this phone, likes the
     * post and comments on it; then I sign in again.
     */
    private FamilySession myFeedLikedThenCommented(String me, String grandpa) throws Exception {
        // Each step waits for its event code before the next, because each one uses state the
        // previous step created: the family id comes from the family info event, and the post is
        // added to that family.
        FamilySession session = TestApp.register(me);
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        session.getFamilyService().inviteMember(familyId, grandpa, "Grandpa");
        TestApp.awaitEvent(events, -2147287018);
        // The response from addFeed carries the new post, whose id is kept for the detail
        // assertions.
        feedId = session.getFeedManager(familyId).addFeed(Common.FeedObject.newBuilder().build()).getFeed().getId();
        // Logging out and awaiting the logout event before registering the second number keeps the
        // two sessions from overlapping.
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);

        // The invited number signs in as a second account on this same app, and its nickname is
        // set so the messages read "Grandpa ...".
        session = TestApp.register(grandpa);
        session.getUserService().setUserInfo(User.SetUserInfoRequest.newBuilder()
                .setNickname(StringValue.of("Grandpa")).build());
        TestApp.awaitEvent(events, -2147352574);
        FamilyFeedManager feeds = session.getFeedManager(familyId);
        // The like comes first and the comment second, so in a newest-first list the comment sits
        // above the like.
        feeds.likeFeed(feedId);
        TestApp.awaitEvent(events, -2147418108);
        feeds.commentFeed(feedId, "lovely");
        TestApp.awaitEvent(events, -2147418108);
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);
        // Returns the session of the first user, signed in again.
        return TestApp.register(me);
    }

    private MessageCenterActivity openMessageCenter() throws Exception {
        final MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(app, MessageCenterActivity.class)).setup().get();
        // The list is treated as loaded once the text "No more messages" appears.
        TestApp.await(() -> withText(activity.getWindow().getDecorView(), "No more messages") != null);
        return activity;
    }

    @Test
    public void commentsAndLikesOnMyFeedListedNewestFirstAndOpenTheFeed() throws Exception {
        myFeedLikedThenCommented("13900004001", "13900004002");

        MessageCenterActivity activity = openMessageCenter();

        RecyclerView list = (RecyclerView) activity.getWindow().getDecorView().findViewById(R.id.message_list);
        // Row 0 is the later comment, shown with the family name, and row 1 is the earlier like.
        assertEquals("Grandpa commented: lovely", text(list.getChildAt(0), R.id.message_content));
        assertEquals("Home", text(list.getChildAt(0), R.id.message_family));
        assertEquals("Grandpa liked your post", text(list.getChildAt(1), R.id.message_content));
        // Clicking a message opens the feed detail, with the family id and post id as extras.
        list.getChildAt(1).performClick();
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TimelineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(familyId, detail.getStringExtra("FAMILY_ID"));
        assertEquals(feedId, detail.getLongExtra("FEED_ID", 0));
    }

    @Test
    public void unreadMessagesCountedInSettingsUntilTheMessageCenterOpens() throws Exception {
        myFeedLikedThenCommented("13900004005", "13900004006");
        SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class,
                new Intent(app, SelfCenterActivity.class)).setup().get();
        // Events from the setup flow are dropped, so the wait below needs a new event with that
        // code.
        events.clear();

        // Advancing the main looper 31 seconds runs delayed work scheduled on it, after which an
        // event with the awaited code must arrive.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestApp.awaitEvent(events, -2147155963);

        View messagesRow = row(withText(self.getWindow().getDecorView(), "Messages"));
        // Two unread messages: the like and the comment.
        assertEquals("2", text(messagesRow, R.id.unread));
        messagesRow.performClick();
        // Opening the message center from the row's intent is followed by the same event code,
        // after which the row's unread count must be hidden.
        Robolectric.buildActivity(MessageCenterActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        TestApp.awaitEvent(events, -2147155963);
        assertEquals(View.GONE, row(withText(self.getWindow().getDecorView(), "Messages"))
                .findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void clearedMessagesAboutMeAreGoneFromScreenAndServer() throws Exception {
        FamilySession session = myFeedLikedThenCommented("13900004003", "13900004004");
        MessageCenterActivity activity = openMessageCenter();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_clear).isVisible());

        // Clearing goes through the toolbar menu and then its confirmation dialog.
        toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.awaitEvent(events, -2147155966);

        View root = activity.getWindow().getDecorView();
        assertNull(withText(root, "Grandpa commented: lovely"));
        assertTrue(withText(root, "No messages yet") != null);
        assertFalse(toolbar.getMenu().findItem(R.id.action_clear).isVisible());
        events.clear();
        // Asking the server for messages after the clear must return none, so the clear reached
        // the server and not just the screen.
        session.getFeedService().fetchFeedMessages(Long.MAX_VALUE, 20, false);
        assertEquals(0, TestApp.<CommentFeedResponse>awaitEvent(events, -2147155967).getComments().size());
    }

    @Test
    public void officialNotifyBadgesTimelineAndSettingsThenListedAndRead() throws Exception {
        FamilySession session = TestApp.register("13900004011");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        TestApp.awaitEvent(events, -2147287039);
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                new Intent(app, TimelineActivity.class)).setup().get();
        // The timeline's unread indicator starts hidden in a new family.
        View timelineBadge = timeline.findViewById(R.id.unread_indicator);
        assertEquals(View.GONE, timelineBadge.getVisibility());

        // The backend queues an official notification with a title, a body and a link, which the
        // app picks up after the looper is advanced and the event arrives.
        TestApp.backend().postOfficialNotify("Movies are here", "Make a movie of your photos", "http://127.0.0.1/movies");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestApp.awaitEvent(events, -2146893823);

        assertEquals(View.VISIBLE, timelineBadge.getVisibility());
        // The self center is opened through the timeline's button with this text, and the intent
        // it starts is used to build the screen.
        withText(timeline.getWindow().getDecorView(), "个人中心").performClick();
        SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View messagesRow = row(withText(self.getWindow().getDecorView(), "Messages"));
        assertEquals(View.VISIBLE, messagesRow.findViewById(R.id.indicator).getVisibility());
        messagesRow.performClick();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = center.findViewById(R.id.tabs);
        // The second child of the second tab is its dot, shown while the official notification is
        // unread.
        assertEquals(View.VISIBLE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());

        // Selecting the official tab lists the notification and marks it read, so the tab dot, the
        // timeline badge and the self center indicator all hide, including on activities built
        // earlier.
        tabs.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View root = center.getWindow().getDecorView();
        assertTrue(withText(root, "Movies are here") != null);
        assertTrue(withText(root, "Make a movie of your photos") != null);
        assertEquals(View.GONE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());
        assertEquals(View.GONE, timelineBadge.getVisibility());
        assertEquals(View.GONE, row(withText(self.getWindow().getDecorView(), "Messages"))
                .findViewById(R.id.indicator).getVisibility());
        // The "View details" text opens the notification's link in GlobalWebViewActivity, passed
        // under the url extra.
        withText(root, "View details").performClick();
        Intent link = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1/movies", link.getStringExtra("url"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list row holding the view. */
    private static View row(View view) {
        // Climbs parents until the one whose parent is the RecyclerView, which is the item view;
        // the starting view must lie inside a RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Same depth-first search as in SelfCenterTest, but returns the first matching TextView or
     * null, so callers can both click it and assert that it is absent.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
