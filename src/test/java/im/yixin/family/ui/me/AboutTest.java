/*
 * A Robolectric test that walks the about screen from the self center in a single pass. It
 * registers a number, waits for an event, opens the self center through the shared helpers in
 * SelfCenterTest and follows the about row's started intent. Then it checks, in order, the version
 * line, the licence link, the upgrade toast and the logo-tap counter, all on the same screen
 * instance.
 */
package im.yixin.family.ui.me;

import static im.yixin.family.ui.me.SelfCenterTest.openSelfCenter;
import static im.yixin.family.ui.me.SelfCenterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.info.AppInfo;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.webview.GlobalWebViewActivity;
import im.yixin.util.PackageUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * About, opened from the self center: the version, the licence page, the upgrade check answered
 * by the server, and the build info behind five logo taps.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    @Test
    public void aboutShowsVersionLicenceUpgradeCheckAndBuildInfo() throws Exception {
        List<YXFEvent> events = TestApp.record();
        TestApp.register("13900003021");
        // Waits for the event with this code after registering, so the self center is built only
        // once it has arrived.
        TestApp.awaitEvent(events, -2147352573);
        SelfCenterActivity center = openSelfCenter();
        row(center, R.id.self_center_list, center.getString(R.string.about_app)).performClick();
        // The about screen is built from the intent the row click queued, not from a fresh intent.
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();

        // The version line is the app name with the package's version name appended and no
        // separator.
        assertEquals(about.getString(R.string.app_name) + PackageUtil.getVersionName(about),
                ((TextView) about.findViewById(R.id.version_info)).getText().toString());

        about.findViewById(R.id.licence).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(GlobalWebViewActivity.class.getName(), licence.getComponent().getClassName());
        // The licence opens in the shared web view, with the legal URL passed as the "url" extra.
        assertEquals(UrlConfig.getLegalUrl(), licence.getStringExtra("url"));

        about.findViewById(R.id.check_upgrade).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The backend's reply is asynchronous, so the test waits for the "already latest"
                // toast instead of any toast.
                return about.getString(R.string.upgrade_check_info_already_latest).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.about_logo).performClick();
        }
        // Four taps on the logo start nothing, and the shadow's queue of started activities stays
        // empty.
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.about_logo).performClick();
        // The fifth tap queues the build-info screen.
        AboutInfoActivity info = Robolectric.buildActivity(AboutInfoActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        String build = ((TextView) info.findViewById(R.id.about_info_build)).getText().toString();
        // The build text begins with the version as the stamp, followed by a type line, and
        // carries a chl line further on. Passing the text as the message prints it if an assertion
        // fails.
        assertTrue(build, build.startsWith("stamp=" + AppInfo.getVersionName() + "\ntype="));
        assertTrue(build, build.contains("\nchl="));
    }
}
