package im.yixin.family.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import im.yixin.family.app.route.FamilyPageRoute;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.webview.GlobalWebViewActivity;
import im.yixin.family.ui.webview.helper.UrlOpener;

/**
 * Opens links and routes inside the app. Links with the app's own scheme (xty) go to the app's
 * URI entry, web links open in the app's web view.
 */
public class AppNavigator {

    private static final String APP_SCHEME = "xty";

    private static final AppNavigator instance = new AppNavigator();

    public static AppNavigator getInstance() {
        return instance;
    }

    /**
     * Opens a link: an http or https link in the app's web view, any other link through the
     * screen that handles it. An empty link does nothing.
     */
    public void openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String scheme = Uri.parse(link).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            GlobalWebViewActivity.start(context, link);
        } else {
            UrlOpener.openUrl(context, link, false);
        }
    }

    /**
     * Takes over a url a web view is about to load when it has the app's own scheme, and opens it
     * in the app. Returns true when the url was taken over.
     */
    public boolean interceptUrl(Activity activity, String url) {
        if (!TextUtils.isEmpty(url) && APP_SCHEME.equals(Uri.parse(url).getScheme())) {
            UrlOpener.openUrl(activity, url, false);
            return true;
        }
        return false;
    }

    /**
     * Goes to the page the route names. The family page is brought back to the top of the task,
     * closing the screens above it.
     */
    public void navigate(Activity activity, FamilyPageRoute route) {
        ActivityNavigator.startTimelineWithFlags(activity,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, false);
    }
}
