/*
 * Entry point for callers. Static factories create the payload class matching each content type,
 * and the show methods open either the platform-driven share dialog or the fixed channel dialog
 * for a payload. Also declares the content types, the callback a caller attaches to the payload,
 * and the credential interface.
 */
package im.yixin.family.ui.third.share2;

import android.app.Activity;

import im.yixin.family.ui.third.share.ShareChannel;

public class ShareLauncher {

	/**
	 * TEXT and any unlisted type both yield TextContent; VIDEO is built only through this private
	 * method.
	 */
	private static ShareData createShareData(ContentType type) {
		ShareData data;

		switch (type) {
			case IMAGE:
				data = new ImageShareData();
				break;
			case VIDEO:
				data = new VideoContent();
				break;
			case WEB_PAGE:
				data = new WebPageContent();
				break;
			case TEXT:
			default:
				data = new TextContent();
				break;
		}

		return data;
	}

	public static TextContent createTextData() {
		return (TextContent) createShareData(ContentType.TEXT);
	}

	public static ImageShareData createImageData() {
		return (ImageShareData) createShareData(ContentType.IMAGE);
	}

	public static WebPageContent createWebPageData() {
		return (WebPageContent) createShareData(ContentType.WEB_PAGE);
	}

	/**
	 * A null payload opens nothing, and no callback fires.
	 */
	public static void showShareDialog(Activity activity, ShareData data, boolean cancelable) {
		if (data != null) {
			ShareDialog shareDialog = new ShareDialog(activity, data, cancelable);
			shareDialog.show();
		}
	}

	public static void showShareDialog(Activity activity, ShareData data) {
		showShareDialog(activity, data, true);
	}

	/**
	 * Same as showShareDialog but with the fixed three-channel dialog.
	 */
	public static void showChannelDialog(Activity activity, ShareData data, boolean cancelable) {
		if (data != null) {
			ShareDialog shareDialog = new ShareChannelDialog(activity, data, cancelable);
			shareDialog.show();
		}
	}

	public static void showChannelDialog(Activity activity, ShareData data) {
		showChannelDialog(activity, data, true);
	}

	public enum ContentType {
		TEXT,
		IMAGE,
		WEB_PAGE,
		VIDEO
	}

	/**
	 * onShareItem fires on a dialog click, onCancel on a dismissal without a click, and
	 * onShareResult when the platform's reply reaches ShareHandler.
	 */
	public interface ShareCallback {

		void onShareItem(ShareData data, ShareChannel channel);

		void onCancel();

		void onShareResult(boolean success, ShareData data, ShareChannel channel);

	}

	public interface AppCredentials{
		String getAppId();
		String getAppSecret();
	}

}
