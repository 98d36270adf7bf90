/*
 * Runs the invite path against the test backend. A registered user creates a family and invites a
 * number. The success screen's tell button opens the channel sheet, and picking the YX session row
 * sends a share. Its reply reaches the YX callback activity, which shows the success toast,
 * finishes and closes the sheet. Each service step waits for a recorded event because the calls
 * answer asynchronously.
 */
package im.yixin.family.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.third.share2.ShareChannelDialog;
import im.yixin.family.yxapi.YXEntryActivity;

import java.util.List;

/**
 * Tell an invited number through a messenger: the success page's channel sheet shares the
 * invitation to YX friends, whose reply comes back through the callback activity.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void invitationIsSharedToYixinFriends() throws Exception {
        // Recording starts before the service calls, so the events they trigger land in this list
        // for awaitEvent to find.
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900008305");
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Sms Home").build());
        // Blocks until the event with this code arrives, read as a FamilyInfoEvent. Its family id
        // is what the invite and the success screen both need.
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        session.getFamilyService().inviteMember(familyId, "13900008306", "Grandpa");
        TestApp.awaitEvent(events, -2147287018);
        // This bare activity exists only so start() has something to launch from. Its shadow
        // queues the intent that builds the real success screen below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddMemberSuccessActivity.start(host, familyId, "13900008306");
        AddMemberSuccessActivity success = Robolectric.buildActivity(AddMemberSuccessActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        success.findViewById(R.id.tell_her).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareChannelDialog);
        RecyclerView targets = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        // The rows are bound after layout. If the loop below ran before all three channel rows
        // appeared, it would find no children.
        TestApp.await(() -> targets.getChildCount() == 3);
        View yixin = null;
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (app.getString(R.string.share_to_yixin_session).equals(((TextView) targets.getChildAt(i).findViewById(R.id.platform_name)).getText().toString())) {
                yixin = targets.getChildAt(i);
            }
        }
        // If no row's label matched the YX session string, yixin is still null and this click
        // fails the test with a null pointer.
        yixin.performClick();

        // The share is started from the application, not from an activity. Its reply intent is
        // therefore queued on the application's shadow, and it arrives asynchronously.
        TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(YXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building the callback activity from the queued intent is what delivers the reply. The
        // toast, the finishing and the sheet's dismissal all follow from it.
        Activity callback = Robolectric.buildActivity(YXEntryActivity.class, reply).setup().get();
        TestApp.await(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(callback.isFinishing());
        assertTrue(!sheet.isShowing());
    }
}
