/*
 * Runs three sign-ins against one backend. The first account creates a family and invites a second
 * number. The second account posts two feeds under its nickname and comments on one of them. The
 * first account then signs in again and opens the timeline. Each step waits for the recorded event
 * of the step before it, and the event list is cleared at set points so later awaits cannot match
 * older events. The tip and the new-posts screen are found by walking the view tree for visible
 * text.
 */
package im.yixin.family.ui.timeline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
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

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.event.feed.FeedPlaceEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The new posts another member made since I last looked: the timeline's tip counts them, opens
 * them with their comments, and seeing them marks them read on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFeedMessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recorded once in setUp and kept through every re-registration, since no new recording is
     * started afterwards.
     */
    private List<YXFEvent> events;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
        events = TestApp.record();
    }

    @Test
    public void tipOpensTheNewPostsWithCommentsAndMarksThemRead() throws Exception {
        FamilySession session = TestApp.register("13900004051");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Home").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        // Invites the second number under the name Grandma before that number signs in.
        session.getFamilyService().inviteMember(familyId, "13900004052", "Grandma");
        TestApp.awaitEvent(events, -2147287018);
        // Logout is awaited before the next number registers, so the sessions do not overlap.
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);
        session = TestApp.register("13900004052");
        // The nickname is set so that the posts and the comment show as Grandma.
        session.getUserService().setUserInfo(User.SetUserInfoRequest.newBuilder()
                .setNickname(StringValue.of("Grandma")).build());
        TestApp.awaitEvent(events, -2147352574);
        FamilyFeedManager feeds = session.getFeedManager(familyId);
        feeds.addFeed(Common.FeedObject.newBuilder().build());
        // The second feed is commented on by the id that its own addFeed call returns.
        feeds.commentFeed(feeds.addFeed(Common.FeedObject.newBuilder().build()).getFeed().getId(), "first steps");
        TestApp.awaitEvent(events, -2147418108);
        session.requestLogout();
        TestApp.awaitEvent(events, -2147483645);
        session = TestApp.register("13900004051");
        final TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                new Intent(app, TimelineActivity.class)).setup().get();
        // The family name must be on screen before the events are cleared, so events from this
        // first load cannot satisfy the awaits that follow.
        TestApp.await(() -> texts(timeline.getWindow().getDecorView()).contains("Home"));
        events.clear();

        // Making the family active brings up the tip for the two posts added since this account
        // last looked.
        session.getSyncService().setActiveFamily(familyId);
        TestApp.await(() -> withText(timeline.getWindow().getDecorView(), "2 new posts") != null);
        // Cleared again so that only events after the tip is opened count.
        events.clear();
        withText(timeline.getWindow().getDecorView(), "2 new posts").performClick();
        final NewFeedMessageActivity activity = Robolectric.buildActivity(NewFeedMessageActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The comment is shown as the nickname, the colon exactly as written here, and the comment
        // text.
        TestApp.await(() -> texts(activity.getWindow().getDecorView()).contains("Grandma：first steps"));

        List<String> shown = texts(activity.getWindow().getDecorView());
        // Exactly two visible views read Grandma, one for each of the two posts.
        assertEquals(2, shown.stream().filter("Grandma"::equals).count());
        // A sync still under way may report the count from before the posts were seen.
        while (TestApp.<FeedPlaceEvent>awaitEvent(events, -2147418104).getPlace().getUnreadCount() != 0) {
        }
        // Making the family active once more must report zero unread again, which shows that the
        // read mark was stored on the backend.
        session.getSyncService().setActiveFamily(familyId);
        assertEquals(0, TestApp.<FeedPlaceEvent>awaitEvent(events, -2147418104).getPlace().getUnreadCount());
        assertNull(withText(timeline.getWindow().getDecorView(), "2 new posts"));
    }

    /**
     * Collects non-empty texts depth first, skipping any view that is not visible together with
     * its whole subtree. For example, a GONE layout with a Home label adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Returns the first exact match, depth first. Unlike texts, it ignores visibility, so a null
     * result means no view in the tree has the text at all.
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
