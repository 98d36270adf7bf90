/*
 * Drives GlobalWebViewActivity's web view with no browser engine. Pages are put in the backend's
 * file store and fetched over loopback by load, and the load is then replayed by calling the web
 * view client and chrome client callbacks by hand. send builds each page-to-app call as a JSON-RPC
 * 2.0 object, Base64-encodes it behind the dispatch scheme and passes it to onJsPrompt. Replies
 * are found among the scripts the ScriptLog shadow records, by matching the id in each onMessage
 * call. setUp points UrlConfig.host at the store's port and clears the log, and tearDown removes
 * the pages and clears the host.
 */
package im.yixin.family.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.info.AppInfo;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.TestApp;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.ui.webview.jsbridge.JsRpcBridge;
import im.yixin.family.wxapi.WXEntryActivity;
import im.yixin.family.yxapi.YXEntryActivity;
import im.yixin.stub.server.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web pages in the app's web view, served by the backend replacement's file store on loopback:
 * the legal page from the register screen with its title, the error view on a timeout and its
 * retry, and back; an activity page (as a banner link opens it) calling the app through the JS
 * bridge the way WebViewJsonRPC.js does (a prompt with a yixinjsbridge://dispatch/ payload) and
 * getting its replies (window.jsonRPC.onMessage) and the screen's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlobalWebViewActivityTest.ScriptLog.class)
public class GlobalWebViewActivityTest {

    /** The web view as Robolectric plays it, keeping every script the app runs in the page. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static and shared by every web view and test, so setUp clears it, and send
         * and reply rely on its order and size.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is logged, then passed on, so the shadow still does its own bookkeeping,
            // such as the last evaluated script used elsewhere.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Only the title matters: load pulls it out with a regex and hands it to onReceivedTitle.
     */
    private static final String LEGAL = "<html><head><title>Terms of service</title></head><body>Terms</body></html>";
    /**
     * No engine runs this inline script; the test makes the same getCurrentUserInfo call itself
     * through call.
     */
    private static final String ACTIVITY = "<html><head><title>Spring outing</title>"
            + "<script>jsonRPC.onReady(function () { jsonRPC.invoke('getCurrentUserInfo', {}, function (user) { document.body.textContent = user.nick; }); });</script>"
            + "</head><body></body></html>";

    private FileStore store;
    private GlobalWebViewActivity activity;
    private WebView webView;
    /**
     * Holds the last id send used. JUnit builds a new instance for each test, so the first call in
     * a test gets id 1.
     */
    private int nextId;

    @Before
    public void setUp() throws Exception {
        store = TestApp.backend().getFileStore();
        UrlConfig.host = "http://127.0.0.1:" + store.getPort();
        store.put("site", "legal.html", LEGAL.getBytes(StandardCharsets.UTF_8), "text/html");
        store.put("activity", "outing.html", ACTIVITY.getBytes(StandardCharsets.UTF_8), "text/html");
        TestApp.restart();
        ScriptLog.scripts.clear();
    }

    @After
    public void tearDown() {
        store.remove("site", "legal.html");
        store.remove("activity", "outing.html");
        // UrlConfig.host is static, so clearing it keeps the loopback host from carrying over into
        // other tests.
        UrlConfig.host = null;
    }

    private FamilySession register(String phone) throws Exception {
        // Recording starts before register, so the awaited event cannot be missed if it arrives
        // while register runs.
        List<YXFEvent> events = TestApp.record();
        FamilySession session = TestApp.register(phone);
        TestApp.awaitEvent(events, -2147352573);
        return session;
    }

    /** A family of the user's, the one the timeline shows. */
    private Common.FamilyInfo createFamily(FamilySession session, String name) throws Exception {
        List<YXFEvent> events = TestApp.record();
        session.getFamilyService().createFamily(Relation.CreateFamilyRequest.newBuilder().setName(name).build());
        Common.FamilyInfo family = TestApp.<FamilyInfoEvent>awaitEvent(events, -2147287039).getFamilyInfo();
        // Stores the new family as the last one shown, so later bridge calls such as
        // getCurrentUserInfo report this family.
        PreferenceDatabase.getCurrent().getTlStore().setLastFamilyId(family.getId());
        return family;
    }

    /** Opens the activity page as a banner link does and lets the web view load it. */
    private void openActivityPage() throws Exception {
        // A bare activity stands in for the banner's host. start only queues an intent on it,
        // which show then launches.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalWebViewActivity.start(host, UrlConfig.host + "/activity/outing.html");
        show(shadowOf(host).getNextStartedActivity());
        load();
    }

    private void show(Intent intent) {
        // setup takes the screen through its full start-up, and the web view is kept for the
        // helpers below.
        activity = Robolectric.buildActivity(GlobalWebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_view);
    }

    /** The web view loads the page it was given from loopback, as the browser engine would. */
    private void load() throws Exception {
        // The shadow web view fetches nothing, so the page is read from the URL the activity asked
        // it to load.
        String url = shadowOf(webView).getLastLoadedUrl();
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            page.write(buffer, 0, n);
        }
        in.close();
        // The pattern is greedy and works line by line; these pages have one title each, such as
        // Terms of service.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page.toString("UTF-8"));
        // The assert makes a page without a title fail here, before any callback is replayed.
        assertTrue(title.find());
        // Replays a load in a real engine's order: start, progress 10, title, progress 100,
        // finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Idling the main looper runs work the callbacks posted, such as the bridge scripts the
        // legal-page test looks for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page calls the app as WebViewJsonRPC.js does: the prompt is taken and the call
     * acknowledged with invokeFinish. Returns the call's id.
     */
    private int send(String method, String params) {
        // Pre-increment, so ids run 1, 2, 3 within a test, and reply can tell the calls apart.
        int id = ++nextId;
        JSONObject call = new JSONObject();
        call.put("jsonrpc", "2.0");
        call.put("id", id);
        call.put("method", method);
        call.put("params", JSONObject.parseObject(params));
        // For example, {"jsonrpc":"2.0","id":1,"method":...,"params":{...}} is encoded as UTF-8,
        // then Base64 with no line breaks, after the dispatch prefix.
        String message = "yixinjsbridge://dispatch/" + Base64.encodeToString(call.toJSONString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // A one-element array lets the anonymous receiver set a flag that this method reads
        // afterwards.
        final boolean[] confirmed = new boolean[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = true;
            }
        });
        // The log size is noted so that only scripts run while this prompt is handled are searched
        // for the invokeFinish acknowledgment.
        int scripts = ScriptLog.scripts.size();
        // onJsPrompt must return true and complete the result, or the page would see its call as
        // not taken.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result));
        assertTrue(confirmed[0]);
        assertTrue(ScriptLog.scripts.subList(scripts, ScriptLog.scripts.size()).contains("javascript:window.jsonRPC.invokeFinish()"));
        // Idling lets replies posted to the main thread reach the log. Calls answered later need
        // awaitReply instead.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** A call answered at once: its reply's result, or null. */
    private JSONObject call(String method, String params) {
        // Gives null both when no reply has come yet and when the reply carries no result.
        return reply(send(method, params));
    }

    /**
     * Scans the whole log and returns the first onMessage with this id. The JSON between the
     * prefix and the final ')' is parsed, and its version is checked.
     */
    private static JSONObject reply(int id) {
        String prefix = "javascript:window.jsonRPC.onMessage(";
        for (String script : ScriptLog.scripts) {
            if (script.startsWith(prefix)) {
                JSONObject message = JSONObject.parseObject(script.substring(prefix.length(), script.length() - 1));
                if (message.getIntValue("id") == id) {
                    assertEquals("2.0", message.getString("jsonrpc"));
                    return message.getJSONObject("result");
                }
            }
        }
        return null;
    }

    private JSONObject awaitReply(final int id) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls by rescanning the log until a reply with this id appears.
                return reply(id) != null;
            }
        });
        return reply(id);
    }

    private String title() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        // The title is read from the centered TextView inside the toolbar, not from the toolbar's
        // own title.
        return ((TextView) toolbar.findViewById(R.id.tool_bar_center_title)).getText().toString();
    }

    /** The error view's text, when it is on screen. */
    private TextView errorText() {
        List<View> found = new ArrayList<>();
        // Searches the whole fragment for a TextView showing the network-failure string.
        find(activity.findViewById(R.id.jsapi_webview_fragment), activity.getString(R.string.webview_network_failed_unavailable), found);
        // A match that is present but hidden counts as absent, and only the first match is looked
        // at.
        return found.isEmpty() || !found.get(0).isShown() ? null : (TextView) found.get(0);
    }

    private static void find(View view, String text, List<View> found) {
        // Walks the tree depth first, checking each view before its children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    @Test
    public void legalPageFromRegisterShowsTitleTimesOutToErrorViewRetriesAndGoesBack() throws Exception {
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, ActivityNavigator.entranceIntent(activityContext())).setup().get();
        entrance.findViewById(R.id.register).performClick();
        TextView tip = (TextView) entrance.findViewById(R.id.tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        show(shadowOf(entrance).getNextStartedActivity());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(UrlConfig.host + "/site/legal.html", url);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        // At 29 seconds after the page started, no error view shows. One more second, reaching 30,
        // brings it up, so the load times out after 29 seconds and by 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(errorText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(errorText());
        ((View) errorText().getParent()).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // A load that reports an error and then finishes must still end on the error view, with
        // the web view hidden.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertNotNull(errorText());
        assertFalse(webView.isShown());
        ((View) errorText().getParent()).performClick();
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        // A full load now succeeds: the toolbar shows the page title, the error view is gone and
        // the web view is visible.
        load();
        assertEquals("Terms of service", title());
        assertNull(errorText());
        assertTrue(webView.isShown());
        // The bridge script from JsRpcBridge.readScript must be evaluated just before the ready
        // call, so the page has the bridge when it is told it is ready.
        int ready = ScriptLog.scripts.indexOf("javascript:window.jsonRPC.ready()");
        assertEquals("javascript:" + JsRpcBridge.readScript(activity), ScriptLog.scripts.get(ready - 1));

        // With history, back goes back in the web view and keeps the screen open. Without history,
        // back finishes the screen.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Activity activityContext() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void plainCallsAnswerCheckNetworkUserAndVersion() throws Exception {
        FamilySession session = register("13900001601");
        Common.FamilyInfo family = createFamily(session, "Wangs");
        openActivityPage();
        assertEquals("Spring outing", title());

        // Names the bridge knows answer true, while makeCoffee, which it does not know, answers
        // false.
        JSONObject check = call("checkJsApi", "{\"jsApiList\":[\"toast\",\"requestService\",\"makeCoffee\"]}").getJSONObject("checkResult");
        assertEquals(Boolean.TRUE, check.getBoolean("toast"));
        assertEquals(Boolean.TRUE, check.getBoolean("requestService"));
        assertEquals(Boolean.FALSE, check.getBoolean("makeCoffee"));
        assertNotNull(call("getNetworkType", "{}").getString("network_type"));
        JSONObject user = call("getCurrentUserInfo", "{}");
        assertEquals(session.getAccountId(), user.getString("uid"));
        assertEquals(family.getId(), user.getString("familyId"));
        assertEquals("Wangs", user.getString("familyName"));
        assertEquals(AppInfo.getVersionCode(), call("getWebViewVersion", "{}").getIntValue("version"));
        // An unknown method gets no result in its reply.
        assertNull(call("makeCoffee", "{}"));
    }

    @Test
    public void uiCallsSetTitleToastAlertAndActionSheet() throws Exception {
        register("13900001602");
        openActivityPage();

        // setTitle replies with no result but changes the toolbar title.
        assertNull(call("setTitle", "{\"title\":\"Day two\"}"));
        assertEquals("Day two", title());
        call("toast", "{\"message\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // alert is not answered until a button is pressed, so send is used and the reply is
        // checked only after the click.
        int alert = send("alert", "{\"title\":\"Join?\",\"message\":\"Sunday 9:00\",\"items\":[\"No\",\"Yes\"]}");
        assertNull(reply(alert));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button answers index 0, the first item.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reply(alert).getIntValue("index"));

        int sheet = send("showActionSheet", "{\"title\":\"Bring\",\"items\":[\"Tea\",\"Cake\"]}");
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Tapping the second row answers index 1.
        shadowOf(items).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reply(sheet).getIntValue("index"));
    }

    @Test
    public void storageWrittenIsReadBackOnTheNextPage() throws Exception {
        register("13900001603");
        openActivityPage();
        call("storageWrite", "{\"key\":\"draft\",\"value\":\"picnic\"}");
        // The first screen is finished before a new one opens, which shows the stored value
        // outlives the activity.
        activity.finish();

        openActivityPage();
        assertEquals("picnic", call("storageRead", "{\"key\":\"draft\"}").getString("value"));
        // A key never written gives an empty result, not null.
        assertTrue(call("storageRead", "{\"key\":\"other\"}").isEmpty());
    }

    @Test
    public void reloadedPageGetsTheBridgeAgain() throws Exception {
        register("13900001612");
        openActivityPage();
        // The same page is loaded a second time. The count of 2 ready calls shows the bridge is
        // set up again on each load.
        load();
        int ready = 0;
        for (String script : ScriptLog.scripts) {
            ready += script.equals("javascript:window.jsonRPC.ready()") ? 1 : 0;
        }
        assertEquals(2, ready);
    }

    @Test
    public void requestServiceKeepsActivityDataOnTheServer() throws Exception {
        FamilySession session = register("13900001604");
        createFamily(session, "Lis");
        openActivityPage();

        // requestService is answered later, so awaitReply polls for the reply; code 0 and the
        // seats echoed back show the join went through.
        JSONObject joined = awaitReply(send("requestService", "{\"activityId\":\"outing\",\"method\":\"join\",\"data\":{\"seats\":\"3\"}}"));
        assertEquals(0, joined.getIntValue("code"));
        assertEquals("3", joined.getJSONObject("result").getString("seats"));

        // get returns the seats that join stored.
        assertEquals("3", awaitReply(send("requestService", "{\"activityId\":\"outing\",\"method\":\"get\"}")).getJSONObject("result").getString("seats"));

        // Data given as a string rather than an object is answered at once, since call does not
        // wait, with code -1.
        assertEquals(-1, call("requestService", "{\"activityId\":\"outing\",\"method\":\"join\",\"data\":\"seats\"}").getIntValue("code"));
    }

    @Test
    public void closeWebViewClosesTheScreen() throws Exception {
        register("13900001605");
        openActivityPage();
        call("closeWebView", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCallsReachWechatAndYixin() throws Exception {
        register("13900001606");
        openActivityPage();

        call("shareToWechat", "{\"title\":\"Outing\",\"desc\":\"Sunday\",\"imgUrl\":\"\",\"dataUrl\":\"" + UrlConfig.host + "/activity/outing.html\"}");
        awaitShared(WXEntryActivity.class);
        call("shareToYixinTime", "{\"tTitle\":\"Outing\",\"tContent\":\"Sunday\",\"timeLineLink\":\"" + UrlConfig.host + "/activity/outing.html\"}");
        awaitShared(YXEntryActivity.class);
    }

    private void awaitShared(Class<? extends Activity> entry) throws Exception {
        // The toast state is reset first, so the success toast checked later comes from this share
        // and not an earlier one.
        ShadowToast.reset();
        final android.app.Application app = activity.getApplication();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the application, not the web screen, for the activity that the share
                // starts.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), reply.getComponent().getClassName());
        // The entry activity is launched with the intent it was sent, and the share-success toast
        // is then expected.
        Robolectric.buildActivity(entry, reply).setup();
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gotoPublishGoesToTheFamilyPage() throws Exception {
        register("13900001607");
        openActivityPage();
        assertNull(call("gotoPublish", "{}"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        // gotoPublish replies with no result but starts the timeline with CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void capturedBackIsAnsweredToThePageUntilCancelled() throws Exception {
        register("13900001608");
        openActivityPage();
        // send is used because the capture is answered only when back is pressed, and back then
        // leaves the screen open.
        int capture = send("captureNextBackAction", "{}");
        activity.onBackPressed();
        assertNotNull(reply(capture));
        assertFalse(activity.isFinishing());

        // A capture cancelled before back is pressed leaves back to its default, so the screen
        // finishes.
        call("captureNextBackAction", "{}");
        call("cancelLastBackActionCapture", "{}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressAddedIsListed() throws Exception {
        register("13900001609");
        openActivityPage();
        JSONObject added = awaitReply(send("addAddress", "{\"name\":\"Grandma\",\"phone\":\"13900001609\",\"address\":\"1 Elm Road\"}"));
        assertEquals(0, added.getIntValue("code"));
        assertTrue(added.getBooleanValue("success"));

        // The first listed address must carry the id that addAddress returned, along with its name
        // and address.
        JSONObject address = awaitReply(send("getAddress", "{}")).getJSONArray("addressList").getJSONObject(0);
        assertEquals(added.getLongValue("addressId"), address.getLongValue("addressId"));
        assertEquals("Grandma", address.getString("name"));
        assertEquals("1 Elm Road", address.getString("address"));
    }

    @Test
    public void pullDownOnceEnabledAsksThePageToLoadUntilItStops() throws Exception {
        register("13900001610");
        openActivityPage();
        YXFPtrLayout refresh = (YXFPtrLayout) activity.findViewById(R.id.refresh_layout);
        // The exact script expected when a pull starts a load, with network 200.
        String loading = "javascript:window.jsonRPC.nativeEvent.Trigger('StartLoading',{\"network\":\"200\"})";
        // Before pullToRefreshEnable, a pull sends no loading event to the page.
        pull(refresh);
        assertFalse(ScriptLog.scripts.contains(loading));

        call("pullToRefreshEnable", "{\"enable\":true}");
        pull(refresh);
        assertTrue(ScriptLog.scripts.contains(loading));
        assertTrue(refresh.isRefreshing());
        // stopLoading from the page ends the refresh spinner.
        call("stopLoading", "{}");
        assertFalse(refresh.isRefreshing());
    }

    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        // Each row holds an action and a y: down at 10, moves to 200 and 600, up at 600, all at x
        // 100 and one timestamp, a pull of 590 pixels downward.
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) move[0], 100, move[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loopback port that was just free and is closed again, so nothing answers on it. */
    private static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port, which is then closed, so nothing listens on
        // it.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        return closed;
    }

    @Test
    public void httpRelayToAnUnreachableHostAnswersTimeout() throws Exception {
        FamilySession session = register("13900001611");
        openActivityPage();
        int closed = closedPort();
        JSONObject reply = awaitReply(send("httpRelay", "{\"url\":\"http://127.0.0.1:" + closed + "/vote\",\"data\":\"{}\"}"));
        // The unreachable host is answered with code "408" as a string, together with the user's
        // uid.
        assertEquals("408", reply.getString("code"));
        assertEquals(session.getAccountId(), reply.getString("uid"));
    }

    @Test
    public void httpRelayWithoutDataIsStillAnswered() throws Exception {
        register("13900001613");
        openActivityPage();
        int closed = closedPort();
        // Without data the relay is still tried and answered with the same "408".
        JSONObject reply = awaitReply(send("httpRelay", "{\"url\":\"http://127.0.0.1:" + closed + "/vote\"}"));
        assertEquals("408", reply.getString("code"));
    }
}
