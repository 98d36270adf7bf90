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

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.third.share2.ShareChannelDialog;

import java.util.List;

/**
 * Tell an invited number by SMS: the success page's channel sheet hands the invitation to the
 * system's message composer, addressed to that number.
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
    public void invitationGoesToTheSmsComposerForTheInvitedNumber() throws Exception {
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register("13900008305");
        session.getGroupService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName("Sms Home").build());
        String familyId = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo().getId();
        session.getGroupService().inviteMember(familyId, "13900008306", "Grandpa");
        TestApp.awaitEvent(events, -2147287018);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddMemberSuccessActivity.start(host, familyId, "13900008306");
        AddMemberSuccessActivity success = Robolectric.buildActivity(AddMemberSuccessActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        success.findViewById(R.id.tell_her).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareChannelDialog);
        RecyclerView targets = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        TestApp.await(() -> targets.getChildCount() == 3);
        View sms = null;
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (app.getString(R.string.share_to_msg).equals(((TextView) targets.getChildAt(i).findViewById(R.id.platform_name)).getText().toString())) {
                sms = targets.getChildAt(i);
            }
        }
        sms.performClick();

        TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent composer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("smsto:13900008306", composer.getDataString());
        assertEquals(success.getString(R.string.invite_success_share_title) + UrlConfig.getMobileUrl(),
                composer.getStringExtra("sms_body"));
        assertTrue(!sheet.isShowing());
    }
}
