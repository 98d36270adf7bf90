/*
 * Drives UriLauncher the way a tapped push does. push builds the xty link with the JSON payload
 * and the receiver as query parameters. launch checks that the package manager resolves that link
 * to UriLauncher, then runs it, requires it to finish at once and returns the next intent it
 * started, or null. A kind 3 payload for the signed-in user must open the message center, and kind
 * 2 the timeline of the payload's family. With no login the link opens WelcomeActivity, and a
 * payload whose to field names another account opens nothing.
 */
package im.yixin.family.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import im.yixin.family.session.TestApp;
import im.yixin.family.ui.message.activity.MessageCenterActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

/**
 * A tapped push arrives as xty://local_actions/pushmsg?payload=<json>&receiver=<uid>: the
 * manifest sends it to UriLauncher, which opens the screen its kind names for the user it is for.
 */
@RunWith(RobolectricTestRunner.class)
public class UriLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    private static Intent push(String payload, String receiver) {
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("xty").authority("local_actions")
                .appendPath("pushmsg").appendQueryParameter("payload", payload)
                .appendQueryParameter("receiver", receiver).build());
    }

    /** Resolves the intent as the system would and runs the screen it names. */
    private Intent launch(Intent intent) {
        // resolveActivity with flags 0 picks the activity whose manifest filter matches the VIEW
        // intent; the equality check fails the test if the xty link reaches any other screen.
        String screen = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(UriLauncher.class.getName(), screen);
        // setup() runs create, start and resume, so the launcher has done its routing before
        // isFinishing is read.
        UriLauncher launcher = Robolectric.buildActivity(UriLauncher.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity removes the oldest recorded intent and returns it, or returns
        // null when none is left.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpensMessageCenterOrFamilyTimelineOfItsReceiver() throws Exception {
        // The new account's id is used as both the payload's to and the receiver, so the push is
        // addressed to the signed-in user.
        String me = TestApp.register("13900004021").getAccountId();

        Intent opened = launch(push("{\"to\":\"" + me + "\",\"kind\":3,\"family_id\":\"77\",\"feed_id\":5,\"comment_id\":6}", me));
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());

        opened = launch(push("{\"to\":\"" + me + "\",\"kind\":2,\"family_id\":\"77\",\"feed_id\":5}", me));
        assertEquals(TimelineActivity.class.getName(), opened.getComponent().getClassName());
        // The payload's family_id string, 77, must arrive unchanged in the FAMILY_ID extra.
        assertEquals("77", opened.getStringExtra("FAMILY_ID"));
    }

    @Test
    public void pushForAnotherUserIsIgnoredAndWithoutLoginWelcomeOpens() throws Exception {
        Intent opened = launch(push("{\"to\":\"12345\",\"kind\":3}", "12345"));
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());

        String me = TestApp.register("13900004022").getAccountId();

        // Signed in now, but the payload's to is 12345 and not the current account, so nothing is
        // started and launch returns null.
        assertNull(launch(push("{\"to\":\"12345\",\"kind\":3}", me)));
    }
}
