/*
 * Runs the feedback screen against the backend's file store on loopback. Each test signs up a
 * fresh number, opens the screen, types text and taps submit. It then checks the feedback bodies
 * the store received and the latest toast. One test follows the whole path: a log file is written
 * to the log directory, the zip it becomes is fetched back from the posted log_url and unpacked,
 * and the directory must end empty. The others cover an unreachable host, a double tap and empty
 * text.
 */
package im.yixin.family.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.session.TestApp;
import im.yixin.family.storage.StorageHelper;
import im.yixin.stub.server.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Feedback typed on its screen reaches the feedback host (the backend replacement's file store):
 * the logs zipped and uploaded first, the text posted with their address; a host that cannot be
 * reached and an empty text are said so and keep the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FileStore store;

    @Before
    public void setUp() throws Exception {
        store = TestApp.backend().getFileStore();
        // Points the app's URL configuration at the file store's port, so the screen's requests go
        // to loopback. tearDown sets it back to null so later tests don't inherit it.
        UrlConfig.host = "http://127.0.0.1:" + store.getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.restart();
    }

    @After
    public void tearDown() {
        UrlConfig.host = null;
    }

    private FeedbackActivity open() {
        // setup takes the activity through create, start and resume, so its views can be found and
        // clicked at once.
        return Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup().get();
    }

    private JSONObject awaitPosted(final String problem) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        // The condition holds once a stored body, parsed as JSON, has a problem field equal to the
        // typed text and a toast has been shown. Waiting for the toast means the screen's own
        // response has arrived before the caller asserts.
        TestApp.await(() -> {
            for (String body : store.feedbacks()) {
                JSONObject json = JSONObject.parseObject(body);
                if (problem.equals(json.getString("problem"))) {
                    found[0] = json;
                }
            }
            return found[0] != null && ShadowToast.getTextOfLatestToast() != null;
        });
        return found[0];
    }

    @Test
    public void logsUploadedThenFeedbackPostedAndScreenCloses() throws Exception {
        String uid = TestApp.register("13900004031").getAccountId();
        final File logs = new File(StorageHelper.LogDir.getLogDir());
        logs.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(logs, "AppErrorLog.log"));
        out.write("boom".getBytes("UTF-8"));
        out.close();
        FeedbackActivity activity = open();

        ((EditText) activity.findViewById(R.id.feed_back_input_box)).setText("The photos load slowly");
        // The counter shows the length against a 200 limit: "The photos load slowly" has 22
        // characters, giving 22/200.
        assertEquals("22/200", ((TextView) activity.findViewById(R.id.length_tip)).getText().toString());
        activity.findViewById(R.id.submit_btn).performClick();
        JSONObject posted = awaitPosted("The photos load slowly");

        assertEquals(uid, posted.getString("uid"));
        assertEquals("feedback", posted.getString("type"));
        // log_url points at the uploaded zip on the same store. Its first entry must be the log
        // file, with its bytes unchanged.
        ZipInputStream zip = new ZipInputStream(new URL(posted.getString("log_url")).openStream());
        ZipEntry entry = zip.getNextEntry();
        assertEquals("AppErrorLog.log", entry.getName());
        assertEquals("boom", new String(readAll(zip), "UTF-8"));
        TestApp.await(activity::isFinishing);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        // The log directory is emptied after a successful send. This is awaited because it can
        // finish after the screen does.
        TestApp.await(() -> logs.list().length == 0);
    }

    @Test
    public void feedbackHostDownSaysSoAndKeepsTheScreen() throws Exception {
        TestApp.register("13900004032");
        // Binding port 0 takes a free port, and closing it at once leaves a port with nothing
        // listening, so connections to the host are refused.
        ServerSocket closed = new ServerSocket(0);
        UrlConfig.host = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        FeedbackActivity activity = open();

        ((EditText) activity.findViewById(R.id.feed_back_input_box)).setText("Add a dark mode");
        activity.findViewById(R.id.submit_btn).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The failure is reported as a toast and the screen stays open for another try.
        assertEquals("The feedback could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void submitTappedTwiceSendsTheFeedbackOnce() throws Exception {
        TestApp.register("13900004034");
        FeedbackActivity activity = open();

        ((EditText) activity.findViewById(R.id.feed_back_input_box)).setText("Sort the photos by date");
        activity.findViewById(R.id.submit_btn).performClick();
        activity.findViewById(R.id.submit_btn).performClick();
        awaitPosted("Sort the photos by date");
        TestApp.await(activity::isFinishing);
        // The pause gives a second send from the double tap time to reach the store before the
        // bodies are counted.
        Thread.sleep(500);

        int posted = 0;
        for (String body : store.feedbacks()) {
            if ("Sort the photos by date".equals(JSONObject.parseObject(body).getString("problem"))) {
                posted++;
            }
        }
        assertEquals(1, posted);
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        TestApp.register("13900004033");
        FeedbackActivity activity = open();
        // The store may already hold bodies from earlier tests, so the check below compares
        // against this count rather than against zero.
        int posted = store.feedbacks().size();

        // The button starts disabled while the text is empty. A forced click must still show the
        // prompt, close nothing and post nothing.
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        activity.findViewById(R.id.submit_btn).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(posted, store.feedbacks().size());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, and the loop stops on any count that is not
        // above zero.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
