/*
 * Carries JSON-RPC 2.0 calls between a WebView page and native code. The page navigates to a URL
 * that starts with the dispatch prefix followed by Base64 JSON. handleUrl spots that URL and
 * dispatch decodes it. A built-in method is answered at once; any other method is posted to the
 * attached Handler as a JsMessage. Replies and events go back by evaluating script against
 * window.jsonRPC, and nothing reaches the page or the Handler until attach has supplied both. When
 * load progress reaches 100, the asset script is injected and ready() is called.
 */
package im.yixin.family.ui.webview.jsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.app.AppDelegate;
import im.yixin.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * WebView JS bridge helper, implements JsonRPC
 */
public class JsRpcBridge {

    /**
     * Prefix of navigation URLs that carry a call; everything after it is Base64-encoded JSON.
     */
    private static final String MSG_PTL = "yixinjsbridge://dispatch/";

    private Handler handler;
    private WebView webView;

    private String bridgeScript;
    /**
     * URLs already injected during their current load, so onPageProgress injects each of them only
     * once.
     */
    private List<String> loadedUrls = new ArrayList<>();

    private JsRpcBridge() {
    }

    public static JsRpcBridge newInstance() {
        return new JsRpcBridge();
    }

    public void attach(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void detach() {
        this.handler = null;
        this.webView = null;
    }

    /**
     * Returns true and dispatches the call when url starts with the prefix; a null or empty url
     * returns false.
     */
    public boolean handleUrl(String url) {
        boolean match = false;
        if (!TextUtils.isEmpty(url)) {
            match = url.startsWith(MSG_PTL);
            if (match) {
                dispatch(url);
            }
        }
        return match;
    }

    private void dispatch(String url) {
        // A Base64 or JSON parse failure drops the call, and the page gets no reply and no
        // invokeFinish.
        String data = url.substring(MSG_PTL.length());
        JSONObject json;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            json = JSONObject.parseObject(new String(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (json == null) {
            return;
        }

        String method = json.getString("method");
        String params = json.getString("params");

        String ver = json.getString("jsonrpc");
        // Only a "2.0" message is dispatched, but invokeFinish still runs for any message that
        // parsed to an object.
        if ("2.0".equals(ver)) {
            // A call without an id keeps -1, and any reply to it carries id -1.
            int msgId = -1;
            if (json.containsKey("id")) {
                msgId = json.getIntValue("id");
            }
            dispatchMessage(msgId, method, params);
        }
        evaluate("window.jsonRPC.invokeFinish()");
    }

    private void dispatchMessage(int msgId, String method, String params) {
        boolean handled = handleBuiltin(msgId, method, params);
        if (!handled) {
            // Non-built-in calls arrive with what 0 and a JsMessage in obj; the message is dropped
            // while no handler is attached.
            Message message = Message.obtain();
            message.what = 0;
            message.obj = new JsMessage(msgId, method, params);
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Send result to JS
     */
    public void sendResult(JSONObject result, int msgId) {
        // The page receives onMessage with one object that holds jsonrpc "2.0", the caller's id
        // and the result.
        JSONObject json = new JSONObject();
        json.put("jsonrpc", "2.0");
        json.put("id", msgId);
        json.put("result", result);
        evaluate("window.jsonRPC.onMessage(" + json.toJSONString() + ")");
    }

    public void onPageProgress(Context context, String url, int progress) {
        // A URL is injected once per load; its entry is removed while it loads again.
        if (progress == 100) {
            // inject only once per load of a url
            if (!loadedUrls.contains(url)) {
                loadedUrls.add(url);
                injectScript(context);
            }
        } else {
            // For one URL, progress 30, 100, 100 injects once; a later 40 then 100 injects again.
            loadedUrls.remove(url);
        }
    }

    /**
     * Unlike onPageProgress, this injects on every report of 100, with no per-URL check.
     */
    public void onProgressChanged(Context context, int progress) {
        if (progress == 100) {
            injectScript(context);
        }
    }

    private void injectScript(Context context) {
        // The script is read from assets on first use and then cached; an empty read is retried on
        // the next injection.
        if (TextUtils.isEmpty(bridgeScript)) {
            bridgeScript = readScript(context);
        }
        evaluate(bridgeScript);
        // ready() is evaluated right after the script on every injection.
        evaluate("window.jsonRPC.ready()");
    }

    /**
     * Send trigger to web page
     *
     * @param event triggered JS event
     * @param args  arguments
     */
    public void triggerEvent(String event, JSONObject args) {
        // event is placed between single quotes as given and args is inlined as a JSON literal, so
        // args must be non-null.
        evaluate("window.jsonRPC.nativeEvent.Trigger('" + event + "'," + args.toJSONString() + ")");
    }

    public void triggerSimpleEvent(String event) {
        evaluate("window.jsonRPC.nativeEvent.Trigger2('" + event + "')");
    }

    /**
     * Handles built-in methods natively.
     *
     * @return true if the method was handled natively
     */
    private boolean handleBuiltin(int msgId, String method, String params) {
        boolean handled = false;
        // Only getNetworkType is answered here; any other method, null included, returns false.
        if ("getNetworkType".equals(method)) {
            sendNetworkType(params, msgId);
            handled = true;
        }
        return handled;
    }

    /**
     * params is not read; the reply holds only network_type.
     */
    private void sendNetworkType(String params, int msgId) {
        JSONObject json = new JSONObject();
        json.put("network_type", NetworkUtils.getNetworkType(AppDelegate.getAppContext()));
        sendResult(json, msgId);
    }

    private void evaluate(String js) {
        if (webView != null) {
            // API 19 and later use evaluateJavascript with no result callback, and older versions
            // load a javascript: URL; nothing runs while detached.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript("javascript:" + js, null);
            } else {
                webView.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * Reads js/WebViewJsonRPC.js line by line and ends each line with a newline; on any failure it
     * returns the text read so far, possibly empty.
     */
    public static String readScript(Context context) {
        String s = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open("js/WebViewJsonRPC.js")));
            String line;
            while ((line = reader.readLine()) != null) {
                s = s + line + "\n";
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
