/*
 * Sets up a family with one feed, opens the timeline directly and waits until a card's share
 * button is shown. The share dialog's targets are searched by their platform label and the
 * matching one is clicked. The WXEntryActivity intent that this starts is built as the callback
 * screen. The test then waits for the success toast and checks that both the callback activity and
 * the sheet have closed.
 */
package im.yixin.family.ui.timeline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.third.share2.ShareDialog;
import im.yixin.family.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.List;

/**
 * Share a post of the timeline to a WeChat chat: the share sheet lists the platforms' targets, the
 * pick goes to WeChat, and WeChat's answer through the callback activity is said in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void postSharedToAWechatChatSaysShared() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900008304");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Share Home").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        // An empty feed object is enough to give the family one card.
        session.getFeedManager(familyId).addFeed(Common.FeedObject.newBuilder().build());
        final TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                new Intent(app, TimelineActivity.class)).setup().get();
        // the family's first showing loads its posts after 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // shareButton returns null while the posts are still loading, so it is polled.
        TestApp.await(() -> shareButton(timeline.getWindow().getDecorView()) != null);

        shareButton(timeline.getWindow().getDecorView()).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        RecyclerView targets = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        // The targets are filled in after the dialog shows, so the test waits for at least one
        // child.
        TestApp.await(() -> targets.getChildCount() > 0);
        String wechatChat = app.getString(R.string.share_to_wechat_session);
        View pick = null;
        // The loop keeps the last attached child whose label matches. If none matches, pick stays
        // null and the click throws.
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (wechatChat.equals(((TextView) targets.getChildAt(i).findViewById(R.id.platform_name)).getText().toString())) {
                pick = targets.getChildAt(i);
            }
        }
        pick.performClick();

        // Peeking does not consume the intent, so the next line pops the same one.
        TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        Activity callback = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        TestApp.await(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(callback.isFinishing());
        // The sheet must be dismissed once the share has been sent.
        assertTrue(!sheet.isShowing());
    }

    /**
     * Finds the first view in the tree with the share button id and returns it only if isShown,
     * that is, if it and all its ancestors are visible. Otherwise it returns null, so callers can
     * poll for it.
     */
    private static View shareButton(View view) {
        View button = view.findViewById(R.id.timeline_btn_share);
        return button != null && button.isShown() ? button : null;
    }
}
