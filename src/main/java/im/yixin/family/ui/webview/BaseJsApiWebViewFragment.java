/*
 * Hosts a WebView whose page calls native code through a prompt-based JS bridge, and answers each
 * call by its message id. setupWebView wires the WebView client callbacks to overridable handle
 * methods. Each page load is guarded by a delayed timeout message on the main-thread handler, and
 * by an error view that replaces the refresh layout. Bridge calls arrive as handler messages and
 * are routed by method name in dispatchJsAction. Replies go out through jsBridge.sendResult;
 * asynchronous service calls park their message id in callbackRegistry until the matching event
 * reaches onEvent. Lifecycle order matters: onCreate reads arguments, onCreateView inflates the
 * container, onActivityCreated builds views, configures the WebView and starts loading, and
 * onDestroy tears it all down.
 */
package im.yixin.family.ui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.app.AppDelegate;
import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;
import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.info.AppInfo;
import im.yixin.family.app.AppNavigator;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.BannerService;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.event.misc.ExtraMapEvent;
import im.yixin.family.proto.service.useraddress.UserAddressListResult;
import im.yixin.family.proto.service.useraddress.UserIdRequestError;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.family.ui.common.status.JsonUtil;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareScene;
import im.yixin.family.ui.webview.support.JsApiChecker;
import im.yixin.family.ui.webview.support.SslErrorHandler2;
import im.yixin.family.ui.webview.support.WebViewConfigurator;
import im.yixin.family.ui.webview.helper.ActivityResultHandler;
import im.yixin.family.ui.webview.helper.RequestCodes;
import im.yixin.family.ui.webview.helper.ShareContent;
import im.yixin.family.ui.webview.helper.UrlOpener;
import im.yixin.family.ui.webview.jsbridge.JsMessage;
import im.yixin.family.ui.webview.jsbridge.JsRpcBridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class BaseJsApiWebViewFragment extends YXFBaseFragment {

    /**
     * Content type of the POST body that relayHttp forwards for the page.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built in the constructor on the main looper, so bridge messages and the load timeout are
     * handled on the UI thread; setupWebView attaches the bridge to it.
     */
    protected Handler handler;
    protected JsRpcBridge jsBridge;
    protected WebView webView;
    /**
     * Taken from the FAMILY_ID argument and passed to the banner service in invokeActivityMethod.
     */
    protected String familyId;

    /**
     * Every use is null-checked, so a subclass may leave it unset; it is hidden when a load fails
     * and shown again when a page finishes without an error.
     */
    protected YXFPtrLayout refreshLayout;
    /**
     * Root view inflated in onCreateView; the error view is added to and removed from it, so a
     * null here means no error view is ever shown.
     */
    protected ViewGroup container;

    /**
     * Set in onAttach and cleared in onDetach; it is the context for the error view and the target
     * of setTitle and finishHost.
     */
    protected Activity activity;
    /**
     * Keeps the message ids of bridge calls whose answers arrive later, either as service events
     * or as picker results, so the reply reaches the right JS callback.
     */
    private RequestCodes callbackRegistry;

    /**
     * Namespace for storageRead and storageWrite, so stored values are shared by every fragment
     * hosted by the same activity class.
     */
    protected String activityClassName;

    /**
     * Message code for the load timeout; it must differ from codes 0 and 2, which dispatchMessage
     * also handles.
     */
    protected final int timeoutMessage = 4099;

    /**
     * Request code for the single-Uri upload callback; the multi-Uri chooser started from
     * onShowFileChooser uses this value plus one.
     */
    private static final int FILE_SELECT_REQUEST = 0x1001;

    /**
     * Delay between a page start and the timeout check; subclasses may change it before loading.
     */
    protected long timeoutMillis = 30 * 1000; // 30s

    /**
     * Decides in onReceivedSslError whether the load proceeds or is cancelled.
     */
    protected SslErrorHandler2 sslChecker = new SslErrorHandler2();

    /**
     * Stays false until the first non-clean reloadPage, which loads the start URL; later non-clean
     * reloads refresh the current page instead.
     */
    protected boolean urlLoaded = false;
    /**
     * Set by markLoadFailed and reset at each page start; while true, handlePageFinished leaves
     * the refresh layout hidden and the error view in place.
     */
    protected boolean errorShown = false;

    /**
     * Message ids from captureNextBackAction; handleBackPressed answers the most recent one
     * instead of navigating.
     */
    protected Stack<Integer> backActionStack = new Stack<>();

    /**
     * Built lazily once by createErrorView and reused for every later failure.
     */
    private RelativeLayout errorView;
    /**
     * Last value sent by the page through pullToRefreshEnable.
     */
    private boolean pullDownEnabled = false;

    public BaseJsApiWebViewFragment() {
        // Routes every message to the overridable dispatchMessage, so subclasses can handle extra
        // message codes.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseJsApiWebViewFragment.this.dispatchMessage(msg);
            }
        };

        callbackRegistry = new RequestCodes();
    }

    /**
     * 读取参数，这里只处理了FamilyID
     * Override保持调用
     */
    protected void readArguments() {
        // A missing argument bundle yields an empty family id, while a bundle without the key
        // yields null from Bundle.getString.
        Bundle args = getArguments();
        familyId = args != null ? args.getString("FAMILY_ID") : "";
    }

    /**
     * Called for every page start, including redirects and reloads, so the timeout window restarts
     * each time.
     */
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        // 开启超时
        scheduleTimeout();
    }

    /**
     * The refresh layout is restored only when this load raised no error. The timeout is cancelled
     * either way. For example, after an SSL error calls markLoadFailed, onPageFinished still
     * fires, but errorShown keeps the layout hidden and the error view shown.
     */
    protected void handlePageFinished(WebView view, String url) {
        if (!errorShown) {
            if (refreshLayout != null && refreshLayout.getVisibility() == View.GONE) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            removeErrorView();
        }
        if (handler != null) {
            handler.removeMessages(timeoutMessage);
        }
    }

    protected void handleLoadError(WebView view, int errorCode, String description, String
            failingUrl) {
        Logger.error("BaseJsApiWebViewFragment", "loadError cause errorCode : " + errorCode + ", " +
                "description : " + description);
        markLoadFailed();
    }

    /**
     * Forwards each progress step to the bridge together with the page's current URL.
     */
    protected void handleProgress(WebView view, int progress) {
        if (jsBridge != null) {
            jsBridge.onPageProgress(activity, view.getUrl(), progress);
        }
    }

    /**
     * Hands the download URL to UrlOpener; the other download details are not used, and empty URLs
     * are ignored.
     */
    protected void handleDownload(String url, String userAgent, String contentDisposition, String
            mimeType, long contentLength) {
        if (!TextUtils.isEmpty(url)) {
            UrlOpener.openUrl(getActivity(), url, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.activityClassName = activity.getClass().getName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取参数
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // A layout id of 0 returns no view and leaves container null, which also disables the
        // error view.
        if (getLayoutId() != 0) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            container = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
            rootView = container;
            this.container = container;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must assign webView before setupWebView dereferences it, and the bridge must
        // be attached before retryLoad starts the first load.
        super.onActivityCreated(savedInstanceState);

        // 初始化视图
        initViews();

        // 配置下拉刷新
        setupRefreshLayout();

        // 配置Web
        setupWebView();

        // 开始加载
        retryLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the page's JS timers that onPause stopped; pauseTimers and resumeTimers act on
        // all WebViews in the process.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Both pull directions start disabled until the page calls pullToRefreshEnable; a pull-down
     * then fires the StartLoading event to the page through notifyRefresh.
     */
    private void setupRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setPullDownEnable(false);
            refreshLayout.setPullUpEnable(false);
            refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            refreshLayout.setOnRefreshListener(new YXFPtrLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    notifyRefresh();
                }

                @Override
                public void onLoadMore() {

                }
            });
        }
    }

    /**
     * Only ends a refresh that is actually running, so a stopLoading call from the page is
     * harmless when nothing is refreshing.
     */
    protected void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * webView must already be set by initViews; the steps configure settings, attach the bridge,
     * then install the clients and the download listener.
     */
    protected void setupWebView() {
        // 1、处理JS接口
        SslErrorHandler2.removeJsInterfacesIfNeeded(webView);

        // 2、配置相关选项
        WebSettings settings = webView.getSettings();
        // The app tag from getAppTag is passed into the WebView settings, so subclasses can change
        // it by overriding that method.
        WebViewConfigurator.applySettings(settings, getAppTag());
        WebViewConfigurator.setup(webView);

        // 3、处理JS调用
        jsBridge = JsRpcBridge.newInstance();
        // After attach, bridge calls come back as handler messages, which dispatchMessage turns
        // into dispatchJsAction calls.
        jsBridge.attach(handler, webView);

        // 4, WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The app navigator gets the first chance to consume the URL; only when it
                // declines does the default WebViewClient decision apply.
                return AppNavigator.getInstance().interceptUrl(getActivity(), request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load clears the previous failure, so an earlier error does not keep a
                // later successful page hidden.
                errorShown = false;
                BaseJsApiWebViewFragment.this.onPageStart(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseJsApiWebViewFragment.this.handlePageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                BaseJsApiWebViewFragment.this.handleLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error marks the load failed before sslChecker decides whether to
                // proceed or cancel.
                Logger.error("BaseJsApiWebViewFragment", "loadError cause error : " + (error == null ? "null" : error.toString()));
                markLoadFailed();
                if (sslChecker.handleSslError(view, error)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });

        // 5、WebChromeClient，处理网络进度条
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                BaseJsApiWebViewFragment.this.handleProgress(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseJsApiWebViewFragment.this.setPageTitle(title);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String
                    defaultValue, JsPromptResult result) {
                // 1. Fragment已添加时交给JS桥处理
                if (isAdded()) {
                    if (jsBridge != null && jsBridge.handleUrl(message)) {
                        result.confirm();
                        return true;
                    }
                } else { // 2. Fragment未添加时直接吞掉JS桥调用
                    // Once the fragment is detached, bridge-prefixed prompts are cancelled so no
                    // native prompt dialog appears and no fragment code runs. Other prompts fall
                    // through to the default dialog.
                    if (!TextUtils.isEmpty(message) && message.startsWith("yixinjsbridge://dispatch/")) {
                        result.cancel();
                        return true;
                    }
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult receives the result under
                // FILE_SELECT_REQUEST + 1.
                BaseJsApiWebViewFragment.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                // If no activity can handle the chooser intent, a toast is shown and false is
                // returned to the WebView.
                try {
                    startActivityForResult(intent, FILE_SELECT_REQUEST + 1);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), activity.getString(R.string.file_choose_error));
                    return false;
                }
                return true;
            }


        });

        // 6、download listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String
                    contentDisposition, String mimetype, long contentLength) {
                BaseJsApiWebViewFragment.this.handleDownload(url, userAgent, contentDisposition,
                        mimetype, contentLength);
            }
        });
    }

    @NonNull
    protected String getAppTag() {
        // Default tag for WebViewConfigurator.applySettings; subclasses override it to supply
        // their own.
        return "xiaoty";
    }

    // 开启超时
    private void scheduleTimeout() {
        if (handler != null) {
            // Removing the pending message first keeps at most one timeout queued, so a redirect
            // restarts the timeout instead of adding a second one.
            handler.removeMessages(timeoutMessage);
            handler.sendEmptyMessageDelayed(timeoutMessage, timeoutMillis);
        }
    }

    /**
     * Hides the refresh layout and shows the error view; errorShown stops handlePageFinished from
     * undoing this for the current load.
     */
    public void markLoadFailed() {
        errorShown = true;
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
        showErrorView();
    }

    protected void showErrorView() {
        if (container != null) {
            // Removes the view first because the same cached instance is reused, and adding a view
            // that already has a parent throws IllegalStateException.
            removeErrorView();
            // Both calls return the same cached instance, or null when the activity is gone or
            // finishing.
            if (createErrorView() != null) {
                container.addView(createErrorView());
            }
        }
    }

    protected void removeErrorView() {
        // The view is only detached, never discarded, so it can be reused; removing a view the
        // container does not hold does nothing.
        if (errorView != null) {
            container.removeView(errorView);
        }
    }

    /**
     * 创建默认的网络未加载成功
     */
    @SuppressWarnings("deprecation")
    private View createErrorView() {
        // Returns null while detached or finishing, so showErrorView then adds nothing.
        if (activity != null && !activity.isFinishing()) {
            if (errorView == null) {
                errorView = new RelativeLayout(activity);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the overlay fills the container
                // and the text spans its width.
                errorView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                errorView.setBackgroundResource(R.color.white);

                TextView t = new TextView(activity);
                t.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.network_load_error_icon, 0, 0);
                t.setText(getString(R.string.webview_network_failed_unavailable));
                t.setTextColor(getResources().getColor(R.color.color_666666));
                t.setTextSize(16.0f);
                // Converts 4 dp to pixels for the gap between the icon and the text.
                t.setCompoundDrawablePadding(DensityUtil.dip2px(4.0f));
                t.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                t.setLayoutParams(layoutParams);

                errorView.addView(t);

                // Tapping anywhere on the error view retries through retryLoad, which loads the
                // start URL if nothing has loaded yet, otherwise reloads the current page.
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryLoad();
                    }
                });
            }
            errorView.setVisibility(View.VISIBLE);
            return errorView;
        }
        return null;
    }

    // 超时处理：页面未加载完成或强制时显示错误页
    protected void handleLoadTimeout(boolean force) {
        // Fires only while progress is below 100, so a page that finished just before the message
        // arrives is left alone. Unlike markLoadFailed, this does not set errorShown or hide the
        // refresh layout.
        if ((webView != null && webView.getProgress() < 100) || force) {
            Logger.info("BaseJsApiWebViewFragment", "showErrorView cause timeout or force timeout " + force);
            showErrorView();
        }
    }

    /**
     * 重新加载页面
     * "clean"参数指示加载的URL是否为起始页面，而不是当前页面
     */
    public final void reloadPage(boolean clean) {
        // With no network the WebView is left untouched and only the error view is shown.
        if (NetworkUtils.isNetworkAvailable(AppDelegate.getAppContext())) {
            removeErrorView();
            // Example: the first retryLoad has urlLoaded false, so it loads the start URL and sets
            // the flag; a later tap on the error view then reloads whichever page failed. A clean
            // reload always returns to the start URL.
            if (clean) {
                webView.loadUrl(getStartUrl());
            } else {
                if (urlLoaded) {
                    webView.reload();
                } else {
                    urlLoaded = true;
                    webView.loadUrl(getStartUrl());
                }
            }
        } else {
            Logger.info("BaseJsApiWebViewFragment", "showErrorView cause network is not available");
            showErrorView();
        }
    }

    /*retry load*/
    protected void retryLoad() {
        reloadPage(false);
    }

    protected void dispatchMessage(Message msg) {
        // Code 0 carries a JsMessage from the bridge, code 2 carries a picker result posted by
        // pickResultListener, and timeoutMessage comes from scheduleTimeout.
        switch (msg.what) {
            case 0:
                JsMessage jsMessage = (JsMessage) msg.obj;
                dispatchJsAction(jsMessage);
                break;
            case 2:
                replyJson((JSONObject) msg.obj);
                break;
            case timeoutMessage:
                handleLoadTimeout(false);
                break;
            default:
                break;
        }
    }

    protected void dispatchJsAction(JsMessage jsMessage) {
        // Names not listed here get no reply. Among the listed ones, setTitle, toast,
        // storageWrite, pullToRefreshEnable, stopLoading, closeWebView, the share calls and
        // cancel/clear of back capture never reply either; captureNextBackAction is answered
        // later, by handleBackPressed.
        String name = jsMessage.method;
        if ("checkJsApi".equals(name)) {
            replyJsApiCheck(jsMessage.params, jsMessage.id);
        } else if ("getCurrentUserInfo".equals(name)) {
            replyNotImplemented(jsMessage.id);
        } else if ("requestService".equals(name)) {
            invokeActivityMethod(jsMessage.params, jsMessage.id);
        } else if (name.equals("addAddress")) {
            addAddress(jsMessage.params, jsMessage.id);
        } else if (name.equals("getAddress")) {
            getAddress(jsMessage.params, jsMessage.id);
        } else if (name.equals("setTitle")) {
            // setTitle is routed to replyUserInfo, which only sets the activity title from the
            // "title" field.
            replyUserInfo(jsMessage.params);
        } else if (name.equals("alert")) {
            handleAlert(jsMessage.params, jsMessage.id);
        } else if (name.equals("toast")) {
            showToast(jsMessage.params);
        } else if (name.equals("captureNextBackAction")) {
            pushBackAction(jsMessage.id);
        } else if (name.equals("cancelLastBackActionCapture")) {
            popBackAction();
        } else if (name.equals("clearBackActionCapture")) {
            clearBackActions();
        } else if (name.equals("closeWebView")) {
            finishHost();
        } else if (name.equals("storageWrite")) {
            writeStorage(jsMessage.params);
        } else if (name.equals("storageRead")) {
            readStorage(jsMessage.params, jsMessage.id);
        } else if (name.equals("showActionSheet")) {
            showActionSheet(jsMessage.params, jsMessage.id);
        } else if (name.equals("httpRelay")) {
            relayHttp(jsMessage.params, jsMessage.id);
        } else if (name.equals("pullToRefreshEnable")) {
            setPullToRefreshEnabled(jsMessage.params);
        } else if (name.equals("stopLoading")) {
            stopRefresh();
        }
        //----------------------------------------- share ---------------------------------------//
        else if (name.equals("shareToWechat")) {
            shareToWechatSession(jsMessage.params);
        } else if (name.equals("shareToWechatTime")) {
            shareToWechatTimeline(jsMessage.params);
        } else if (name.equals("shareToYixin")) {
            shareToYixinSession(jsMessage.params);
        } else if (name.equals("shareToYixinTime")) {
            shareToYixinTimeline(jsMessage.params);
        }
        //---------------------------------------------------------------------------------------//
        else if (name.equals("gotoPublish")) {
            replyUnsupported(jsMessage.id);
        } else if (name.equals("getWebViewVersion")) {
            replyVersion(jsMessage.id);
        }
    }

    private void shareToWechatSession(String jsonMessage) {
        // The first argument and the channel select the target app, and the scene selects a
        // one-to-one session or a timeline post.
        shareContent(1 /* Wechat */, jsonMessage, ShareScene.SESSION, ShareChannel.WECHAT);
    }

    private void shareToWechatTimeline(String jsonMessage) {
        shareContent(1 /* Wechat */, jsonMessage, ShareScene.TIMELINE, ShareChannel.WECHAT);
    }

    private void shareToYixinSession(String jsonMessage) {
        shareContent(0 /* Yixin */, jsonMessage, ShareScene.SESSION, ShareChannel.YIXIN);
    }

    private void shareToYixinTimeline(String jsonMessage) {
        shareContent(0 /* Yixin */, jsonMessage, ShareScene.TIMELINE, ShareChannel.YIXIN);
    }

    private void shareContent(int app, String jsonMessage, ShareScene type, ShareChannel channel) {
        // A new ShareContent is built per call, and the page gets no reply.
        ShareContent sc = new ShareContent();
        sc.share(app, jsonMessage, type, channel);
    }

    private void addAddress(String jsonData, int messageId) {
        // A null parse result or missing session makes a later line throw, which the catch turns
        // into a code -1 reply.
        JSONObject object = JsonUtil.parseJsonObject(jsonData);
        try {
            Common.UserAddress.Builder builder = Common.UserAddress.newBuilder();
            builder.setName(object.getString("name"));
            builder.setPhone(object.getString("phone"));
            builder.setAddress(object.getString("address"));
            // The id is parked before the request is sent; handleAddressResult takes it when the
            // service event arrives.
            callbackRegistry.setPendingFlag(messageId);
            getService().addAddress(builder.build());
        } catch (Exception e) {
            JSONObject result = new JSONObject();
            result.put("code", -1);
            jsBridge.sendResult(result, messageId);
        }
    }

    private void getAddress(String jsonData, int messageId) {
        // The request parameters are ignored; the parked id is answered by handleAddressListEvent.
        callbackRegistry.setPendingResult(messageId);
        getService().getAddress();
    }

    private UserServiceClient getService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // Returns null when no session exists, so callers that dereference the result throw.
        return session != null ? session.getUserService() : null;
    }

    /**
     * Both "not implemented" and "unsupported" produce the same 404 reply, so the page cannot tell
     * them apart.
     */
    protected void replyNotImplemented(int messageId) {
        replyNotFound(messageId);
    }

    protected void replyUnsupported(int messageId) {
        replyNotFound(messageId);
    }

    /**
     * The result is keyed "code" with HTTP-style values, matching the other replies the page
     * receives.
     */
    private void replyNotFound(int messageId) {
        // 参考HTTP响应码
        JSONObject result = new JSONObject();
        result.put("code", 404);
        result.put("errmsg", "js api not impl");
        jsBridge.sendResult(result, messageId);
    }

    protected void invokeActivityMethod(String jsonData, int messageId) {
        // Expects activityId, method and an optional data object. The data values are flattened
        // into a string map before the banner service call. Any exception leaves isError set and
        // yields a code -1 reply.
        boolean isError = true;
        JSONObject json = JsonUtil.parseJsonObject(jsonData);
        if (json != null) {
            try {
                String channelId = json.getString("activityId");
                String methodName = json.getString("method");
                JSONObject params = json.getJSONObject("data");
                Map<String, String> properties = new HashMap<>();
                if (params != null) {
                    for (String key : params.keySet()) {
                        properties.put(key, params.getString(key));
                    }
                }
                BannerService service = getActivityService();
                // When no session exists the request is skipped and isError is still cleared
                // below, so no reply is sent.
                if (service != null) {
                    service.getActivityData(channelId, familyId, methodName, properties);
                    // The parked id is taken by handleExtraMapEvent when the matching event is
                    // delivered.
                    callbackRegistry.setPendingRequest(messageId);
                }
                isError = false;
            } catch (Exception e) {

            }
        }

        if (isError) {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            jsBridge.sendResult(object, messageId);
        }
    }

    private BannerService getActivityService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getBannerService() : null;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        // Each case casts the event to the type its handler expects; events with other codes only
        // reach the superclass.
        switch (event.getCode()) {
            case -2147352571: {
                handleAddressListEvent((UserAddressListResult) event);
                break;
            }
            case -2147352570: {
                handleAddressResult((UserIdRequestError) event);
                break;
            }
            case -2147090430: {
                handleExtraMapEvent((ExtraMapEvent) event);
                break;
            }
        }
    }

    private void handleAddressResult(UserIdRequestError result) {
        // A result of -1 means no call is waiting, so an event nobody asked for is dropped.
        int id = callbackRegistry.takePendingFlag();
        if (jsBridge == null || id == -1) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Errors report the event's code, or 408 when it carries none. Success reports code 0 with
        // the new addressId and success true.
        if (result.hasCause()) {
            Integer errorCode = result.getErrorCode();
            if (errorCode == null) {
                errorCode = 408;
            }
            jsonObject.put("code", errorCode);
        } else {
            jsonObject.put("code", 0);
            jsonObject.put("addressId", result.addressId);
            jsonObject.put("success", true);
        }
        jsBridge.sendResult(jsonObject, id);
    }

    private void handleAddressListEvent(UserAddressListResult result) {
        int id = callbackRegistry.takePendingResult();
        if (jsBridge == null || id == -1) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Uses the same error mapping as handleAddressResult. On success, addressList is added
        // only when the list is non-empty, so an empty list yields just code 0.
        if (result.hasCause()) {
            Integer errorCode = result.getErrorCode();
            if (errorCode == null) {
                errorCode = 408;
            }
            jsonObject.put("code", errorCode);
        } else {
            jsonObject.put("code", 0);
            JSONArray addressArray = new JSONArray();
            List<Common.UserAddress> addressList = result.addresses;
            if (addressList != null && addressList.size() > 0) {
                for (Common.UserAddress address : addressList) {
                    JSONObject addressObject = new JSONObject();
                    String name = address.getName();
                    String phone = address.getPhone();
                    String addr = address.getAddress();
                    addressObject.put("addressId", address.getId());
                    addressObject.put("name", name);
                    addressObject.put("phone", phone);
                    addressObject.put("address", addr);
                    addressArray.add(addressObject);
                }
                jsonObject.put("addressList", addressArray);
            }
        }
        jsBridge.sendResult(jsonObject, id);
    }

    private void handleExtraMapEvent(ExtraMapEvent event) {
        // The parked id from invokeActivityMethod is taken here, so a second event without a new
        // request is ignored.
        int id = callbackRegistry.takePendingRequest();
        if (jsBridge == null || id == -1) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        if (event.hasCause()) {
            Integer errorCode = event.getErrorCode();
            if (errorCode == null) {
                errorCode = 408;
            }
            jsonObject.put("code", errorCode);
        } else {
            jsonObject.put("code", 0);
            // Each extra is copied as a string field into "result", next to code 0.
            Map<String, String> map = event.getExtras();
            JSONObject result = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("result", result);
        }
        jsBridge.sendResult(jsonObject, id);
    }

    private void replyJsApiCheck(String jsonData, int messageId) {
        if (jsBridge != null) {
            // JsApiChecker builds the whole reply from the requested API list.
            JSONObject result = JsApiChecker.checkJsApiList(jsonData);
            jsBridge.sendResult(result, messageId);
        }
    }

    public void replyVersion(int messageId) {
        if (jsBridge != null) {
            JSONObject result = new JSONObject();
            // Reports the app's version code, not a WebView engine version.
            result.put("version", AppInfo.getVersionCode());
            jsBridge.sendResult(result, messageId);
        }
    }

    protected void replyUserInfo(String jsonData) {
        // Reads the "title" field and shows it as the host activity's title.
        String title = JsonUtil.getString(jsonData, "title");
        setPageTitle(title);
    }

    private void setPageTitle(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    private void handleAlert(String jsonData, final int messageId) {
        JSONObject json = JsonUtil.parseJsonObject(jsonData);
        // Malformed JSON, missing items, or a count other than 1 or 2 returns silently, with no
        // dialog and no reply.
        if (json == null) {
            return;
        }
        JSONArray items = json.getJSONArray("items");
        if (items == null) {
            return;
        }
        String title = json.getString("title");
        String message = json.getString("message");
        int itemCount = items.size();
        if (itemCount < 1 || itemCount > 2) {
            return;
        }
        showAlertDialog(messageId, title, message, items, itemCount);
    }

    private void showAlertDialog(final int messageId, String title, String message, JSONArray
            items, int itemCount) {
        android.support.v7.app.AlertDialog.Builder builder = DialogMaker.createBuilder
                (getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(items.get(itemCount - 1).toString(), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                replyChoice(1, messageId);
            }
        });

        if (itemCount == 2) {
            builder.setNegativeButton(items.get(0).toString(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    replyChoice(0, messageId);
                }
            });
        }

        builder.create().show();
    }

    private void showToast(String jsonData) {
        // Empty or missing messages show nothing; no reply is sent.
        String message = JsonUtil.getString(jsonData, "message");
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    protected void showActionSheet(String jsonData, final int messageId) {
        // Each item becomes one list choice in array order; a tap replies with its zero-based
        // index.
        JSONObject json = JsonUtil.parseJsonObject(jsonData);
        if (json == null) {
            return;
        }
        JSONArray items = json.getJSONArray("items");
        if (items == null) {
            return;
        }
        String title = json.getString("title");
        int itemCount = items.size();
        CharSequence[] choices = new CharSequence[itemCount];
        for (int i = 0; i < itemCount; i++) {
            choices[i] = items.get(i).toString();
        }
        android.support.v7.app.AlertDialog.Builder builder = DialogMaker.createBuilder
                (getActivity());
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                replyIndex(which, messageId);
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        // Touching outside or pressing back cancels the sheet, which replies index -1, so the page
        // always gets an answer.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                replyIndex(-1, messageId);
            }
        });
        dialog.show();
    }

    protected void replyIndex(int index, int messageId) {
        replyField(messageId, "index", index);
    }

    protected void replyJson(JSONObject result) {
        // The reply goes to whatever id takePendingId returns, which is the pending picker request
        // for the code-2 messages posted by pickResultListener.
        if (jsBridge != null) {
            jsBridge.sendResult(result, callbackRegistry.takePendingId());
        }
    }

    protected void relayHttp(String jsonData, final int messageId) {
        // A missing or empty url sends nothing and gives no reply.
        JSONObject jsonObject = JsonUtil.parseJsonObject(jsonData);
        if (jsonObject != null) {
            String link = jsonObject.getString("url");
            if (!TextUtils.isEmpty(link)) {
                String postData = jsonObject.getString("data");
                OkHttpClient client = new OkHttpClient();
                // The "data" field is posted as a JSON body, or an empty body when it is absent.
                RequestBody body = RequestBody.create(jsonMediaType, postData == null ? "" : postData);
                // enqueue runs the callbacks on OkHttp's background thread, so both paths reply
                // through replyOnUiThread.
                client.newCall(new Request.Builder().url(link).post(body).build()).enqueue(new com.squareup.okhttp.Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        replyOnUiThread(null, messageId);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // 补全uid数据
                        JSONObject result = null;
                        // If the body parses, code "0" and the account uid are added to it. If
                        // parsing throws, result stays null and the page gets the 408 reply.
                        if (response.isSuccessful()) {
                            try {
                                result = JSONObject.parseObject(response.body().string());
                                result.put("code", "0");
                                result.put("uid", SessionManager.getInstance().getCurrentSession().getAccountId());
                            } catch (Exception ignored) {

                            }
                        } else {
                            // Closing the body releases the connection for a non-2xx response,
                            // whose reply then falls through with a null result.
                            response.body().close();
                        }
                        replyOnUiThread(result, messageId);
                    }
                });
            }
        }
    }

    private void replyOnUiThread(final JSONObject response, final int messageId) {
        Activity hostActivity = getActivity();
        // A reply arriving after the fragment has detached is dropped.
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    JSONObject errResult = new JSONObject();
                    // Codes here are strings ("408", and "0" on success), unlike the integer codes
                    // used by the other replies.
                    errResult.put("code", "408");// request timeout
                    FamilySession session = SessionManager.getInstance().getCurrentSession();
                    if (session != null) {
                        errResult.put("uid", session.getAccountId());
                    }
                    jsBridge.sendResult(errResult, messageId);
                } else {
                    jsBridge.sendResult(response, messageId);
                }
            }
        });
    }

    // 设置是否能使用下拉刷新
    private void setPullToRefreshEnabled(String jsonData) {
        JSONObject json = JsonUtil.parseJsonObject(jsonData);
        if (json != null) {
            // getBooleanValue yields false when "enable" is missing, so a bare call disables
            // pull-down.
            pullDownEnabled = json.getBooleanValue("enable");
            applyPullDownEnable();
        }
    }

    private void applyPullDownEnable() {
        if (refreshLayout != null) {
            if (pullDownEnabled) {
                refreshLayout.setPullDownEnable(true);
            } else {
                refreshLayout.setPullDownEnable(false);
            }
        }
    }

    protected void notifyRefresh() {
        if (jsBridge != null) {
            JSONObject data = new JSONObject();
            // Network state is sent as the string "200" when available and "408" when not.
            data.put("network", NetworkUtils.isNetworkAvailable(getActivity()) ? "200" : "408");
            jsBridge.triggerEvent("StartLoading", data);
        }
    }

    private void popBackAction() {
        // Drops the latest capture without answering it; an empty stack is left as is.
        if (backActionStack != null && !backActionStack.empty()) {
            backActionStack.pop();
        }
    }

    private void pushBackAction(int messageId) {
        // The id is answered only later, when handleBackPressed pops it.
        backActionStack.push(messageId);
    }

    protected void clearBackActions() {
        if (backActionStack != null && !backActionStack.empty()) {
            backActionStack.clear();
        }
    }

    private void replyChoice(int index, int messageId) {
        replyField(messageId, "index", index);
    }

    /**
     * Wraps a single field into the result object; an empty field name sends nothing.
     */
    protected void replyField(int messageId, String field, Object value) {
        if (jsBridge != null && !TextUtils.isEmpty(field)) {
            JSONObject result = new JSONObject();
            result.put(field, value);
            jsBridge.sendResult(result, messageId);
        }
    }

    protected void finishHost() {
        // Ends the host activity, which closes the page along with it.
        activity.finish();
    }

    private void readStorage(String jsonData, int messageId) {
        if (jsBridge != null) {
            String key = JsonUtil.getString(jsonData, "key");
            // Needs a current session. The value was written whole by writeStorage, so the page
            // gets back the object it stored; missing or unparsable data gives an empty object.
            String data = SessionManager.getInstance().getCurrentSession().getStore().getPreferenceDb().getString(activityClassName, key);
            JSONObject object = JsonUtil.parseJsonObject(data);
            if (object == null) {
                object = new JSONObject();
            }
            jsBridge.sendResult(object, messageId);
        }
    }

    private void writeStorage(String jsonData) {
        String key = JsonUtil.getString(jsonData, "key");
        // Stores the entire request JSON, key field included, under the given key, and sends no
        // reply.
        SessionManager.getInstance().getCurrentSession().getStore().getPreferenceDb().putString(activityClassName, key, jsonData);
    }

    //<editor-fold desc="For 5.0+">

    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and cleared once answered; uploadCallback is answered under
     * FILE_SELECT_REQUEST.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result first goes to ActivityResultHandler, which reports picker results through
        // pickResultListener; the switch then handles only the two chooser codes.
        ActivityResultHandler.handleActivityResult(getActivity(), requestCode, resultCode, intent, pickResultListener);

        switch (requestCode) {
            case FILE_SELECT_REQUEST:
                Uri uri = null;
                // A cancelled or empty result passes null, and the callback is cleared so each
                // chooser is answered once.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    uri = intent.getData();
                }
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(uri);
                    uploadCallback = null;
                }
                break;
            case FILE_SELECT_REQUEST + 1:
                if (filePathCallback != null) {
                    // parseResult turns the chooser result into a Uri array, or null when
                    // cancelled.
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    filePathCallback = null;
                }
                break;
            default:
                break;
        }
    }

    //</editor-fold>

    ActivityResultHandler.ResultCallback pickResultListener = new ActivityResultHandler.ResultCallback() {
        @Override
        public void onResult(Map<String, String> fileList) {
            // Keys and paths are joined in map iteration order. Example: with {k1:/a.jpg,
            // k2:/b.jpg}, if registerKey returns 5 and 6, data is "/a.jpg,/b.jpg" and id is "5,6".
            StringBuilder fileBuilder = new StringBuilder();
            StringBuilder reqBuilder = new StringBuilder();
            boolean hasKey = false;
            for (String key : fileList.keySet()) {
                if (hasKey) {
                    fileBuilder.append(",");
                    reqBuilder.append(",");
                }
                hasKey = true;
                int reqId = callbackRegistry.registerKey(key);
                reqBuilder.append(reqId);
                fileBuilder.append(fileList.get(key));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", fileBuilder.toString());
            jsonObject.put("mime", "image/jpg");
            jsonObject.put("id", reqBuilder.toString());
            // Posted as code 2, so replyJson sends it from the UI thread to the pending id.
            Message message = Message.obtain();
            message.what = 2;
            message.obj = jsonObject;
            handler.sendMessage(message);
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onCancel() {
            if (jsBridge != null) {
                JSONObject result = new JSONObject();
                // A cancelled pick answers the pending id with an empty object.
                jsBridge.sendResult(result, callbackRegistry.takePendingId());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // Pairs with onResume, stopping the page's JS timers while the fragment is in the
            // background.
            webView.pauseTimers();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so detached callbacks do not hold the activity; setPageTitle and createErrorView
        // check for null.
        activity = null;
    }

    public boolean handleBackPressed() {
        // The error view is removed first, so a back press always uncovers the page.
        removeErrorView();
        // A captured back action takes priority over history. Example: after captures with ids 7
        // and 9, the first back answers 9, the second answers 7, and the third goes back in
        // history.
        if (backActionStack != null && !backActionStack.empty()) {
            // 设置过回退行为
            if (jsBridge != null) {
                JSONObject result = new JSONObject();
                jsBridge.sendResult(result, backActionStack.pop());
            }
            // true tells the caller the back press was consumed.
            return true;
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels the pending timeout so handleLoadTimeout cannot run after the WebView is
            // destroyed.
            handler.removeMessages(timeoutMessage);
        }
        removeErrorView();
        if (jsBridge != null) {
            jsBridge.detach();
        }

        if (webView != null) {
            // The WebView is removed from its parent and its clients are cleared before destroy,
            // so no callbacks reach this fragment afterwards.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    // 子类提供布局资源ID，为0时不创建视图
    protected abstract int getLayoutId();

    /**
     * Runs in onActivityCreated after the view is inflated; it must assign webView, since
     * setupWebView uses it next, and it may set refreshLayout.
     */
    protected abstract void initViews();

    /**
     * Loaded on the first reload and on every clean reload.
     */
    protected abstract String getStartUrl();
}
