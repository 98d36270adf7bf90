/*
 * Decides how WebView SSL errors are handled and removes certain system-injected JavaScript
 * interfaces on older API levels. handleSslError takes the error's URL from SslError on API 14 and
 * above, from the view otherwise, and falls back to lastUrl when that is empty. It extracts the
 * host only for logging and returns false.
 */
package im.yixin.family.ui.webview.support;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import im.yixin.util.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class SslErrorHandler2 {

	/**
	 * Fallback URL used when neither the error nor the view supplies one.
	 */
	private String lastUrl;

	/**
	 * Any Throwable is printed and swallowed, so a failure on one name skips removal of the names
	 * after it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static final void removeJavascriptInterfaces(WebView wv) {
		try {
			wv.removeJavascriptInterface("searchBoxJavaBridge_");
			wv.removeJavascriptInterface("accessibility");
			wv.removeJavascriptInterface("accessibilityTraversal");
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	public static final void removeJsInterfacesIfNeeded(WebView wv) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 仅在 API 11 至 16 上移除系统注入的 JavaScript 接口
			removeJavascriptInterfaces(wv);
		}
	}

	public final boolean handleSslError(WebView view, SslError error) {
        String url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            url = getSslErrorUrl(error);
        } else {
            url = view.getUrl();
        }
		if (TextUtils.isEmpty(url)) {
			url = lastUrl;
		}
		String host = getHost(url);
		// proceed is fixed at false, so every call logs the cancel warning and returns false.
		boolean proceed = false;
		Logger.info("WebView", "handleSslError: error " + error + " url " + url + " host " + host + " proceed " + proceed);
		if (!proceed) {
			Logger.warn("WebView", "handleSslError: cancel");
		}
		return proceed;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static final String getSslErrorUrl(SslError err) {
		return err.getUrl();
	}

	/**
	 * Returns null when the URL is malformed or null, since URL's constructor throws
	 * MalformedURLException for both.
	 */
	private static final String getHost(String url) {
		String host = null;
		try {
			URL u = new URL(url);
			host = u.getHost();
		} catch (MalformedURLException e) {
		}
		return host;
	}

}
