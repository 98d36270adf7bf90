/*
 * Checks where the launcher sends the user when the app starts. newProcess sets WelcomeActivity's
 * static firstRun flag back to true and restarts TestApp, so one test can start the app twice as
 * if in fresh processes. launch builds WelcomeActivity from the package's launch intent and moves
 * the main looper's clock past the splash. nextScreen then reads which screen was started. The
 * cases cover a first start with the intro and then the entrance, a saved login with and without a
 * nickname, and a push link resolved through the manifest.
 */
package im.yixin.family.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.protobuf.User;
import im.yixin.family.push.LocalActionRouter;
import im.yixin.family.session.SessionManager;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.me.NickAndPwdSettingActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The launcher: the intro on the first start only, then the entrance screen when logged out; with
 * a saved login the timeline (or the nickname and password screen while the nickname is empty);
 * the app's deep link routed to the screen its payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        newProcess();
    }

    /** A new process: the start chain again, and the launcher's process flag reset. */
    private static void newProcess() throws Exception {
        // set(null, …) works because firstRun is static, so it survives between activities in the
        // same JVM; without this reset a second launch would not route as a first start in a
        // process.
        Field firstRun = WelcomeActivity.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, true);
        TestApp.restart();
    }

    /** Starts the launcher as the system does and lets the splash pass. */
    private static Activity launch() {
        // getLaunchIntentForPackage returns the MAIN/LAUNCHER intent declared in the manifest, so
        // the activity gets the same intent the home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // idleFor runs every task posted with a delay of up to 1100 ms, which is how the splash's
        // delayed routing runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return welcome;
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsIntroOnceThenEntrance() throws Exception {
        Activity welcome = launch();

        // On the first start the intro is visible and nothing has been started yet: routing waits
        // for the start button.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.introduce).getVisibility());
        assertNull(nextScreen(welcome));
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.introduce_pager);
        // The pager has four intro pages, and start stays hidden until the last one, index 3, is
        // shown.
        assertEquals(4, pager.getAdapter().getCount());
        View start = welcome.findViewById(R.id.start);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(EntranceActivity.class.getName(), nextScreen(welcome));

        // firstRun is reset, yet the intro stays hidden and the entrance opens at once, because
        // the earlier start already marked the intro as seen.
        newProcess();
        Activity later = launch();

        assertEquals(View.GONE, later.findViewById(R.id.introduce).getVisibility());
        assertEquals(EntranceActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void leavingAndComingBackDuringTheSplashOpensTheEntranceOnce() throws Exception {
        // saveLastVersion marks the current version as seen, so the intro is skipped and the
        // splash routes straight on.
        SettingsHolder.getInstance().saveLastVersion();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // pause().resume() before the 1100 ms have passed imitates leaving and coming back during
        // the splash.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(EntranceActivity.class.getName(), nextScreen(welcome));
        // A second started intent here would mean the resume scheduled the routing again, so the
        // entrance must open exactly once.
        assertNull(nextScreen(welcome));
    }

    @Test
    public void savedLoginOpensTimelineOrNicknameSettingWhileNicknameEmpty() throws Exception {
        SettingsHolder.getInstance().saveLastVersion();
        TestApp.register("13900000601");

        newProcess();
        // A freshly registered account has no nickname yet, so the saved login leads to the
        // nickname and password screen.
        assertEquals(NickAndPwdSettingActivity.class.getName(), nextScreen(launch()));

        // Events are recorded before setUserInfo is called, so awaitEvent can see an event that
        // fires during the call.
        List<YXFEvent> events = TestApp.record();
        SessionManager.getInstance().getCurrentSession().getUserService().setUserInfo(User.SetUserInfoRequest.newBuilder()
                .setNickname(StringValue.newBuilder().setValue("Mum").build()).build());
        TestApp.awaitEvent(events, -2147352574);
        // After the nickname has been saved, a new process goes to the timeline instead.
        newProcess();
        assertEquals(TimelineActivity.class.getName(), nextScreen(launch()));
    }

    @Test
    public void deepLinkOpensTheFamilyTimelineItNamesOrWelcomeWhenLoggedOut() throws Exception {
        // No one is signed in, so the link for receiver 10000 ends at the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), nextScreen(openLink("10000", "f1")));

        String uid = TestApp.register("13900000602").getAccountId();
        Intent next = shadowOf(openLink(uid, "f2")).getNextStartedActivity();

        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f2", next.getStringExtra("FAMILY_ID"));
    }

    /** The link a push message opens, resolved by the system through the manifest. */
    private static Activity openLink(String receiver, String familyId) throws Exception {
        // launchPushMessage only starts the link intent; it is taken from the application's
        // recorded starts and resolved against the manifest, just as the system would route it.
        LocalActionRouter.launchPushMessage(RuntimeEnvironment.getApplication(), receiver,
                "{\"to\":\"" + receiver + "\",\"kind\":2,\"family_id\":\"" + familyId + "\"}");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        // asSubclass throws ClassCastException if the resolved name is not an Activity subclass.
        return Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), link).setup().get();
    }
}
