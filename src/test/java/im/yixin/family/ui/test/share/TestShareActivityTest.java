/*
 * Uploads a generated picture, points TestShareActivity's static imageUrl at it for the length of
 * the test, and opens the share screen through TestUI. Each share button's result is found by
 * polling the application's queue of started activities. For the vendor chains, the callback
 * activity is then built from the started intent and its toast is checked. For SMS, the intent's
 * action, data and extras are checked. The static field is restored in finally, so tests that run
 * later see its earlier value.
 */
package im.yixin.family.ui.test.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.test.TestUI;
import im.yixin.family.upload.UploadResult;
import im.yixin.family.wxapi.WXEntryActivity;
import im.yixin.family.yxapi.YXEntryActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The share test screen, opened from TestUI, runs its six chains through the WeChat, YX and SMS
 * stand-ins: each WeChat or YX share reaches that app, whose reply through the app's callback
 * screen is toasted as shared; the SMS share opens the messaging app with its text; the bottom
 * sheet shares by the channel picked in it. The image chains share a picture uploaded to the
 * backend replacement's file store.
 */
@RunWith(RobolectricTestRunner.class)
public class TestShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        TestApp.restart();
    }

    /**
     * Pops the application's started intents one at a time until one matches. The match is by
     * action when screen is null and by component class otherwise. Intents that do not match are
     * consumed and dropped. The one-element array lets the lambda hand the match back.
     */
    private Intent awaitStarted(final String action, final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        TestApp.await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && (screen == null ? action.equals(intent.getAction())
                    : intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()))) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The vendor app's reply comes back through the callback screen, which says it was shared. */
    private void awaitShared(Class<? extends Activity> callback) throws Exception {
        // Cleared so that a shared toast from an earlier chain cannot satisfy the check.
        ShadowToast.reset();
        // The callback screen is built from the intent the share started, as if the vendor app had
        // replied.
        Robolectric.buildActivity(callback, awaitStarted(null, callback)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixChainsReachTheirApps() throws Exception {
        List<YXFEvent> events = TestApp.record();
        TestApp.register("13900001921");
        // Waits for this event after registration before uploading the picture.
        TestApp.awaitEvent(events, -2147221503);
        File picture = new File(app.getCacheDir(), "share.png");
        // A blank 200 by 120 RGB PNG written to the cache directory.
        ImageIO.write(new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "png", picture);
        UploadResult uploaded = TestApp.upload(picture, "image/png");
        // The current value is kept so that finally can restore it.
        String imageUrl = TestShareActivity.imageUrl;
        TestShareActivity.imageUrl = uploaded.getUrl();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityNavigator.startTestUI(host);
            TestUI testUI = Robolectric.buildActivity(TestUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
            testUI.findViewById(R.id.share).performClick();
            TestShareActivity ui = Robolectric.buildActivity(TestShareActivity.class, shadowOf(testUI).getNextStartedActivity()).setup().get();

            ui.findViewById(R.id.share_text).performClick();
            awaitShared(WXEntryActivity.class);
            ui.findViewById(R.id.share_image).performClick();
            awaitShared(WXEntryActivity.class);
            ui.findViewById(R.id.share_webpage).performClick();
            awaitShared(WXEntryActivity.class);
            ui.findViewById(R.id.share_tag).performClick();
            awaitShared(YXEntryActivity.class);

            ui.findViewById(R.id.share_sms_text).performClick();
            // With screen null, the match is by the SENDTO action alone.
            Intent sms = awaitStarted(Intent.ACTION_SENDTO, null);
            assertEquals("family share Text to sms", sms.getStringExtra("sms_body"));
            // The data "smsto:" names no recipient, only the scheme.
            assertEquals("smsto:", sms.getDataString());

            ui.findViewById(R.id.share_bottom_sheet).performClick();
            // Idling lets the bottom sheet dialog show before its list is read.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView channels = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            String yixinSession = app.getString(R.string.share_to_yixin_session);
            // Only the list's attached children are searched, and each one whose label equals the
            // YX session text is clicked. If none matches, nothing is clicked and awaitShared
            // waits without success.
            for (int i = 0; i < channels.getChildCount(); i++) {
                View item = channels.getChildAt(i);
                if (yixinSession.equals(((TextView) item.findViewById(R.id.platform_name)).getText().toString())) {
                    item.performClick();
                }
            }
            awaitShared(YXEntryActivity.class);
        } finally {
            TestShareActivity.imageUrl = imageUrl;
        }
    }
}
