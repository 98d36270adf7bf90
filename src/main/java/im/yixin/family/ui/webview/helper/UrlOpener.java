/*
 * Opens a non-empty URL in whichever activity handles ACTION_VIEW, first lowercasing an
 * all-uppercase HTTP or HTTPS scheme. skipOpen suppresses the launch entirely. When no handler
 * exists, an open_url_error toast is shown instead of a crash.
 */
package im.yixin.family.ui.webview.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;

public class UrlOpener {
	
	/**
	 * Returns its input unchanged.
	 */
	private static String normalizeUrl(String url) {
		return url;
	}
	
	public static final void openUrl(Context context, String url, boolean skipOpen) {
		if (!TextUtils.isEmpty(url)) {
			String normalizedUrl = normalizeUrl(url);
			if (!skipOpen) {
				launchUrl(context, normalizedUrl);
			}
		}
	}
	
	private static final void launchIntent(Context context, Intent intent) {
		if (intent != null) {
			intent.addFlags(0x80000);
			// The log includes the intent's extras, which is useful when checking what a handler
			// received.
			Log.d("OpenURL", "Launching intent: " + intent + " with extras: " + intent.getExtras());
			context.startActivity(intent);
		}
	}
	
	private static final void startIntentSafely(Context context, Intent intent) {
		try {
			launchIntent(context, intent);
		} catch (ActivityNotFoundException ex) {
			ToastUtils.show(context, context.getString(R.string.open_url_error));
		}
	}
	
	private static void launchUrl(Context context, String url) {
		// 将大写的 HTTP/HTTPS 协议头转换为小写
		if (url.startsWith("HTTP://")) {
			url = "http" + url.substring(4);
		} else if (url.startsWith("HTTPS://")) {
			url = "https" + url.substring(5);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startIntentSafely(context, intent);
		} catch (ActivityNotFoundException ex) {
			Log.w("OpenURL", "Nothing available to handle " + intent);
		}
	}
}
