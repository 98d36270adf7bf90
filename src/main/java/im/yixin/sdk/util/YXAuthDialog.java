/*
 * Shows a sign-in page in a WebView inside a dialog and reports the outcome to the host app as an
 * auth response. The constructor builds the authorize URL from the app id and optional scope.
 * onCreate then sets up a transparent window, a loading spinner and the WebView, which loads that
 * URL. AuthWebViewClient watches navigation: a URL that starts with the request's redirect URL is
 * parsed for a code or error, while closing, going back or a load error report -4 or -1. Each of
 * these outcomes goes through notifyThirdPartOAuth to an explicit intent, and a separate static
 * call revokes a token over HTTP.
 */
package im.yixin.sdk.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.channel.YXMessageUtil;

import org.json.JSONObject;

/**
 * 易信授权对话框，采用WebView完成授权。
 */
public class YXAuthDialog extends Dialog  {
	
	/**
	 * Set to the application context in the constructor; the views, resources and response intent
	 * are all built from it.
	 */
	private Context mContext;
	private ProgressDialog mLoadingDlg;
	private WebView mWebView;
	private ImageView mCloseImage;
	private RelativeLayout mRootContainer;
	private RelativeLayout mTitleContainer;
	/**
	 * Keys passed to ResourceManager to get the loading text and the close icon.
	 */
	private final int LOADING_TEXT_ID = 1;
	private final int CLOSE_IMAGE_ID = 2;
	/**
	 * Orientation and screen size are read once in the constructor, and initWindow sizes the
	 * dialog from them, so a later rotation does not resize it.
	 */
	private final int orientation; // 横竖屏
	private final int screenWidth;// 屏幕宽度
	private final int screenHeight;// 屏幕高度
	private SendAuthToYX.Req mReq;
	/**
	 * Set when the window detaches; dismiss and the page callbacks check it so they do not act on
	 * a dialog that is already gone.
	 */
	private boolean mIsDetached;
	private String mAuthUrl;
	private String mAppId;

	/**
	 * @param context
	 *            立即执行授权的activity context
	 * @param appId
	 *            第三方应用Id
	 * @param req
	 *            第三方应用传递过来的请求
	 */
	public YXAuthDialog(Context context, String appId, SendAuthToYX.Req req) {
		super(context);
		orientation = context.getResources().getConfiguration().orientation;
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mIsDetached = false;
		// The scope is appended only when the request has a non-blank one; otherwise the query
		// ends with the client id.
		mAuthUrl = "https://open.yixin.im/oauth/authorize?response_type=code&client_id=" + appId;
		
		mContext = context.getApplicationContext();
		mReq = req;
		mAppId = appId;
		
		// The notify and redirect paths read fields of mReq directly, so they rely on a request
		// being passed here.
		if (req != null && StringUtil.isNotBlank(req.scope)) {
			mAuthUrl = mAuthUrl + "&scope=" + req.scope;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWindow must run before initWebView, which adds the WebView and title bar into the
		// containers created there.
		initWindow();
		initLoadingDlg();
		initWebView();
	}
	
	private void initWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// 初始时设置不可见，在网页加载完成后时再把alpha设为1，优化显示效果
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().getAttributes().alpha = 0f;
		// Setting the attributes again is what applies the alpha change to the window.
		getWindow().setAttributes(getWindow().getAttributes());
		
		mRootContainer = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置dialog大小
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// For example, a 1080x1920 portrait screen gives a 1015x960 dialog (1015.2 and 960
			// truncated), and 1920x1080 in landscape gives 1267x972.
			rootLayoutParams.width = (int) (screenWidth * 0.94f);
			rootLayoutParams.height = (int) (screenHeight * 0.50f);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rootLayoutParams.width = (int) (screenWidth * 0.66f);
			rootLayoutParams.height = (int) (screenHeight * 0.90f);
		}
		addContentView(mRootContainer, rootLayoutParams);
		
		float density = getContext().getResources().getDisplayMetrics().density;
		// 标题控件
		mTitleContainer = new RelativeLayout(mContext);
		mTitleContainer.setBackgroundColor(Color.rgb(0xf5, 0xf7, 0xfa));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTitleContainer.setLayoutParams(titleParams);
		
		// 关闭图标
		mCloseImage = new ImageView(mContext);
		// The close icon's height is fixed in dp and converted with the density: at density 2.0 it
		// is 80 px tall with a 16 px right margin.
		mCloseImage.setImageDrawable(ResourceManager.getDrawable(mContext, CLOSE_IMAGE_ID));
		mCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first, then a -4 response is sent with no code.
				YXAuthDialog.this.dismiss();
				notifyThirdPartOAuth(mContext, mReq, -4, null, mAppId);
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(40 * density));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = Math.round(8 * density);
		mTitleContainer.addView(mCloseImage, closeParams);
		
		// The title bar background is made fully transparent, so only the close icon shows over
		// the page.
		mTitleContainer.getBackground().setAlpha(0);
	}
	
	private void initLoadingDlg() {
		mLoadingDlg = new ProgressDialog(getContext());
		// The user cannot cancel the spinner; onPageStarted shows it, and onPageFinished or
		// dismiss hides it.
		mLoadingDlg.setCancelable(false);
		mLoadingDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLoadingDlg.setMessage(ResourceManager.getString(mContext, LOADING_TEXT_ID));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The title bar is added after the WebView, so it is drawn over the page's top edge.
		mRootContainer.addView(mWebView);
		mRootContainer.addView(mTitleContainer, rl);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and above the WebView renders in a software layer.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// No cache is used and saved passwords are turned off, so each sign-in loads fresh from
		// the server.
		mWebView.clearCache(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.setWebViewClient(new AuthWebViewClient());
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
    // clear cookies before
    SDKNetworkUtil.clearCookies(mContext, mAuthUrl);
    
		mWebView.loadUrl(mAuthUrl);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    // Going back closes the dialog through the base class and then sends the same -4 response as
    // the close icon.
    notifyThirdPartOAuth(mContext, mReq, -4, null, mAppId);
	}
	
	@Override
	public void dismiss() {
		// After detaching, dismiss does nothing, so a late callback such as onReceivedError during
		// teardown does not reach a finished dialog.
		if (!mIsDetached) {
			if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
				mLoadingDlg.dismiss();
			}
			super.dismiss();
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		mIsDetached = false;
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
		// The WebView is stopped and destroyed on detach, and the field is cleared so it is not
		// used again.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		mIsDetached = true;
		super.onDetachedFromWindow();
	}
	
	private void handleRedirectUrl(String url) {
		Bundle values = StringUtil.parseUrl(url);
		
		String error = values.getString("error");
		String errorCode = values.getString("error_code");
		String code = values.getString("code");
		
		// It counts as success only if both error and error_code are absent. The code is passed on
		// in both cases and may be null.
		if (error == null && errorCode == null) {
			notifyThirdPartOAuth(mContext, mReq, 0, code, mAppId);
		} else {
			notifyThirdPartOAuth(mContext, mReq, -1, code, mAppId);
		}
	}
	
	/**
	 * Wraps the result in a response that copies transaction and state from the request, turns it
	 * into a Bundle and hands it to notifyThirdPartApp.
	 */
	private static void notifyThirdPartOAuth(Context context, SendAuthToYX.Req req, int errCode, String code, String appId) {
		SDKLogger.i(AuthWebViewClient.class, "notify third part app error code=" + errCode + ",code=" + code);
		SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
		resp.errCode = errCode;
		resp.transaction = req.transaction;
		resp.state = req.state;
		resp.code = code;
		
		Bundle resquest = new Bundle();
		resp.toBundle(resquest);
		
		notifyThirdPartApp(context, resquest, appId);
	}

	private static void notifyThirdPartApp(Context context, Bundle extras, String appId) {
		SDKLogger.i(AuthWebViewClient.class, "notify third part app ");
		if (context == null || extras == null) {
			return;
		}

	    Intent intent = new Intent();
	    // Targets yxapi.YXEntryActivity in the package of the given context, which here is the
	    // host app's own package.
	    intent.setClassName(context.getPackageName(), context.getPackageName() + ".yxapi.YXEntryActivity");
	    intent.putExtras(extras);

	    intent.putExtra("_yxmessage_sdkVersion", 10002L);
	    intent.putExtra("_yxmessage_appPackage", "im.yixin");
	    
	    String content = "yixin" + "://onresp" + "?appid=" + appId;
	    intent.putExtra("_yxmessage_content", content);

	    // The checksum covers the content string followed by the same version number that goes
	    // into the sdkVersion extra.
	    String checkSum = YXMessageUtil.generateCheckSum(content + "10002", "im.yixin");
	    intent.putExtra("_yxmessage_checksum", checkSum);

	    // NEW_TASK is needed because the application context is not an Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    try {
	    	context.startActivity(intent);
	    } catch (Exception e) {
	    	SDKLogger.e(YXAuthDialog.class, "notifyThirdPartApp - send fail", e);
	    }
	}
	
	private class AuthWebViewClient extends WebViewClient {
		/**
		 * Makes sure the redirect is handled only once, even if the page navigates to it more than
		 * once.
		 */
		private boolean isCallBacked = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDKLogger.i(AuthWebViewClient.class, "load URL: " + url);
			// An sms: link opens the messaging app with the prefix removed as the address; if no
			// app handles it, this is only logged.
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent("android.intent.action.VIEW");
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				try {
					getContext().startActivity(sendIntent);
				} catch (ActivityNotFoundException e) {
					SDKLogger.e(AuthWebViewClient.class, "shouldOverrideUrlLoading - no sms app", e);
				}
			} else if (url.startsWith(mReq.redirectUrl) && !isCallBacked) {
				isCallBacked = true;
				handleRedirectUrl(url);
				view.setVisibility(View.GONE);
				dismiss();
			} else {
				// Other URLs load in the same WebView, and returning true stops the system from
				// also handling them.
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SDKLogger.i(AuthWebViewClient.class, "onReceivedError: errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Any load error sends -1 with no code and closes the dialog.
			notifyThirdPartOAuth(mContext, mReq, -1, null, mAppId);
			dismiss();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SDKLogger.i(AuthWebViewClient.class, "onPageStarted URL: " + url);
			super.onPageStarted(view, url, favicon);
			if (!mIsDetached && mLoadingDlg != null && !mLoadingDlg.isShowing()) {
				mLoadingDlg.show();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			SDKLogger.i(AuthWebViewClient.class, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			if (!mIsDetached && mLoadingDlg != null) {
				mLoadingDlg.dismiss();
			}
			
			getWindow().getAttributes().alpha = 1f;
			getWindow().setAttributes(getWindow().getAttributes());
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, and no response is sent from this callback.
			handler.cancel();
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (mTitleContainer != null && mCloseImage != null) {
				ViewGroup.LayoutParams params = mTitleContainer.getLayoutParams();
				// Sizes follow the change from the old scale to the new one; a wrap-content height
				// stays as it is.
				float change = newScale / oldScale;
				if (params.height > 0) {
					params.height = Math.round(params.height * change);
				}
				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)mCloseImage.getLayoutParams();
				// For example, a 16 px margin with the scale going from 1.0 to 1.5 becomes 24 px.
				relativeParams.rightMargin = Math.round(relativeParams.rightMargin * change);
				mCloseImage.setLayoutParams(relativeParams);
				mTitleContainer.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * 用于取消对第三方应用的OAuth授权
	 */
	public static boolean cancelOAuth(String token) {
		boolean result = false;
		
		// The token goes into the query string as is, without URL encoding.
		String cancelOauthTokenUrl = "https://game.yixin.im/api/unauthorize" + "?" + "access_token" + "=" + token;
		SDKLogger.i(YXAuthDialog.class, "cancelOauth request");
		
		String response = null;
		try {
			response = SDKHttpUtils.getInstance().get(cancelOauthTokenUrl, null);
			SDKLogger.i(YXAuthDialog.class, "cancelOauth response=" + response);
			
			JSONObject json = new JSONObject(response);
			int code = json != null ? json.getInt("code") : 0;
			// The result is true only when the JSON reply has code 1. A network failure, bad JSON
			// or a missing code field ends in the catch and returns false.
			if (code == 1) {
				result = true;
			}
		} catch (Exception e) {
			SDKLogger.i(YXAuthDialog.class, "cancelOauth failed!");
		}
		
		return result;
	}
	
}
