/*
 * Registers a listener that logs each event's code in hex together with the thread it ran on. It
 * fires one event from a worker thread, then a second after unregistering. Only the first may
 * arrive, and on the main thread.
 */
package im.yixin.family.event;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import im.yixin.family.session.TestApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: a fired event reaches each registered listener on the main thread, and
 * stops reaching it once unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class YXFEventManagerTest {

    @Before
    public void setUp() throws Exception {
        TestApp.restart();
    }

    @Test
    public void firedEventReachesRegisteredListenerUntilUnregistered() throws Exception {
        final List<String> delivered = new ArrayList<>();
        // register returns a handle, and passing that same handle to unregister is what removes
        // the listener.
        Object proxy = YXFEventManager.getInstance().register(new YXFEventManager.Listener() {
            @Override
            public void onEvent(YXFEvent event) {
                delivered.add(Integer.toHexString(event.getCode()) + " on "
                    + (Thread.currentThread() == android.os.Looper.getMainLooper().getThread() ? "main" : "worker"));
            }
        });

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                YXFEventManager.getInstance().fire(new YXFEvent(0x10000001));
            }
        });
        worker.start();
        // join makes sure the fire has happened before the main looper is drained.
        worker.join();
        // The event is fired on the worker but must run on main, so under Robolectric it only runs
        // once the main looper is idled here.
        ShadowLooper.idleMainLooper();

        YXFEventManager.getInstance().unregister(proxy);
        YXFEventManager.getInstance().fire(new YXFEvent(0x10000002));
        // Idling again gives a wrongly delivered second event the chance to show up before the
        // assert.
        ShadowLooper.idleMainLooper();

        assertEquals("[10000001 on main]", delivered.toString());
    }
}
