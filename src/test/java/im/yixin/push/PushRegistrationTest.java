/*
 * Checks that the token a device's push service issues after sign-in reaches the server for that
 * account. startOnDeviceWith installs a package record for the service and restarts TestApp, so
 * the app sees the package at start. The test then registers a user and waits until the backend
 * holds a token for that uid. That token must equal the one in the broadcast the app received: the
 * device_token bytes for Huawei, the first entry of key_command's b() for Xiaomi. The about
 * screen's build text must show the matching flag.
 */
package im.yixin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.family.R;
import im.yixin.family.constant.PushTokenType;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.me.AboutInfoActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * After sign-in the app registers with the push service the device has (Huawei first, else
 * Xiaomi), the token the service issues reaches the app's receiver and goes to the server for
 * that user, and the build info shows which channel is on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
    }

    /** A new process on a device with the push service's package installed. */
    private void startOnDeviceWith(String pkg, int versionCode) throws Exception {
        // Only the package name, a version code and an ApplicationInfo are filled in; that is what
        // the shadow package manager needs to list the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The restart comes after the install so the app's start-up runs with the package already
        // present.
        TestApp.restart();
    }

    private Intent broadcast(String action) {
        // Broadcasts stay in the list when read, so this returns the first one with the action
        // among all sent so far and fails the test if there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static User.SetPushTokenRequest awaitPushToken(final String uid) throws Exception {
        // Polls until the backend records a token for the uid, since registering with the service
        // and sending the token to the server finish only after sign-in returns.
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TestApp.backend().pushToken(uid) != null;
            }
        });
        return TestApp.backend().pushToken(uid);
    }

    private String aboutInfo() {
        AboutInfoActivity info = Robolectric.buildActivity(AboutInfoActivity.class).setup().get();
        return ((TextView) info.findViewById(R.id.about_info_build)).getText().toString();
    }

    @Test
    public void huaweiDeviceSendsItsHmsTokenAfterSignIn() throws Exception {
        startOnDeviceWith("com.huawei.hwid", 20400300);
        String uid = TestApp.register("13900001801").getAccountId();

        User.SetPushTokenRequest sent = awaitPushToken(uid);
        // The token arrives as bytes in device_token; it is read as UTF-8 so it can be compared
        // with the string the server stored.
        String issued = new String(broadcast("com.huawei.android.push.intent.REGISTRATION").getByteArrayExtra("device_token"),
                StandardCharsets.UTF_8);
        assertEquals(PushTokenType.AOS_HUAWEI.getValue(), sent.getTokenType());
        assertEquals(issued, sent.getToken());
        String about = aboutInfo();
        // The flags are matched with the newlines around them, so they must be whole consecutive
        // lines in this order.
        assertTrue(about, about.contains("\nhms=true\nxmf=false\n"));
    }

    @Test
    public void xiaomiDeviceSendsItsRegistrationIdAfterSignIn() throws Exception {
        startOnDeviceWith("com.xiaomi.xmsf", 105);
        String uid = TestApp.register("13900001802").getAccountId();

        User.SetPushTokenRequest sent = awaitPushToken(uid);
        d issued = (d) broadcast("com.xiaomi.mipush.RECEIVE_MESSAGE").getSerializableExtra("key_command");
        assertEquals(PushTokenType.AOS_XIAOMI.getValue(), sent.getTokenType());
        // The server's token must equal the first element of b() on the key_command extra of the
        // received broadcast.
        assertEquals(issued.b().get(0), sent.getToken());
        String about = aboutInfo();
        assertTrue(about, about.contains("\nhms=false\nxmf=true\n"));
    }
}
