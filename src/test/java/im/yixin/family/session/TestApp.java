package im.yixin.family.session;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.channel.ServerEndpoint;
import im.yixin.family.ui.third.share.PlatformRegistry;
import im.yixin.family.ui.third.share2.ShareManager;
import im.yixin.family.ui.third.wechat.WechatLoginHandler;
import im.yixin.family.ui.third.yixin.YixinAuth;
import im.yixin.family.upgrade.UpgradeManager;
import im.yixin.family.upload.NosUploader;
import im.yixin.family.upload.UploadInfo;
import im.yixin.family.upload.UploadResult;
import im.yixin.push.hw.HWPush;
import im.yixin.push.xm.XMPush;
import im.yixin.stub.server.BackendServer;
import im.yixin.util.StartupInitializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: the stubs/ backend on loopback with the app pointed at it, the app's start chain
 * run again as a new process would run it, the app's events recorded, and waiting on them while
 * the main looper runs.
 */
public final class TestApp {

    private static BackendServer server;

    /**
     * Starts the backend once per JVM, then points the app's server, file and open platform hosts
     * at it.
     */
    public static BackendServer backend() throws IOException {
        if (server == null) {
            server = BackendServer.start();
        }
        ServerEndpoint.production = new ServerEndpoint("127.0.0.1", server.getPort(), true);
        NosUploader.host = System.getProperty("nos.upload.host");
        WechatLoginHandler.host = server.getOpenPlatform().getHost();
        YixinAuth.host = server.getOpenPlatform().getHost();
        return server;
    }

    /**
     * A new process: fresh singletons (an event bus whose main-thread poster a finished test left
     * waiting would deliver nothing, share platforms bound to a finished test's app), the push
     * channels looked up again on this device, and the start chain restores the saved login.
     */
    public static FamilySession restart() throws Exception {
        SessionManager.instance = null;
        for (Class<?> type : new Class<?>[]{EventBus.class, YXFEventManager.class, NosUploader.class, UpgradeManager.class, ShareManager.class, PlatformRegistry.class}) {
            Field field = type.getDeclaredField(type == PlatformRegistry.class ? "platforms"
                    : type == EventBus.class || type == YXFEventManager.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The FileProvider keeps the paths of the first app it ran in (another test's files).
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        for (Field field : new Field[]{HWPush.class.getDeclaredField("hmsAvailable"), HWPush.class.getDeclaredField("client"),
                XMPush.class.getDeclaredField("xmAvailable")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        StartupInitializer.init(RuntimeEnvironment.getApplication());
        return SessionManager.getInstance().getCurrentSession();
    }

    /**
     * Runs the main looper until the condition holds; fails after half a minute.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Every event fired from now on, in order.
     */
    public static List<YXFEvent> record() {
        final List<YXFEvent> events = Collections.synchronizedList(new ArrayList<YXFEvent>());
        YXFEventManager.getInstance().register(new YXFEventManager.Listener() {
            @Override
            public void onEvent(YXFEvent event) {
                events.add(event);
            }
        });
        return events;
    }

    /**
     * The first recorded event with the code, waiting for it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends YXFEvent> T awaitEvent(final List<YXFEvent> events, final int code) throws Exception {
        final Object[] found = new Object[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (events) {
                    for (YXFEvent event : events) {
                        if (event.getCode() == code) {
                            found[0] = event;
                            events.remove(event);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return (T) found[0];
    }

    /**
     * The verify code the backend wrote to its log for the phone.
     */
    public static String verifyCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("verify code for " + Pattern.quote(phone) + ": (\\d+)");
        for (String line : server.log()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /**
     * Registers the phone by code through the app's account service, as the register screen
     * does; the session is then saved.
     */
    public static FamilySession register(String phone) throws Exception {
        List<YXFEvent> events = record();
        FamilySession session = SessionManager.getInstance().getSession();
        session.getAccountService().requestVerify(phone, null, true);
        awaitEvent(events, -2147483644);
        session.getAccountService().verifyAuth(new AccountPair(phone, verifyCode(phone)));
        awaitEvent(events, -2147483647);
        return session;
    }

    /**
     * Uploads the file through the app's uploader. upload() blocks until the result reaches the
     * main thread, so it runs off it while the main looper turns.
     */
    public static UploadResult upload(File file, String type) throws Exception {
        FutureTask<UploadResult> upload = new FutureTask<>(() ->
                NosUploader.getInstance().upload(new UploadInfo(file.getPath(), type), null));
        new Thread(upload).start();
        await(upload::isDone);
        return upload.get();
    }
}
