/*
 * Applies a fixed set of WebSettings options and WebView-wide options. These cover JavaScript, DOM
 * storage, an app cache, file access, zoom without on-screen buttons, geolocation and database
 * storage. The given user-agent suffix is appended, autoplay is allowed on 17+ and mixed content
 * runs in compatibility mode on 21+. setup enables third-party cookies on 21+ and turns on remote
 * content debugging on 19+ only in the test environment.
 */
package im.yixin.family.ui.webview.support;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import im.yixin.family.info.Environment2;

public class WebViewConfigurator {

    private static final void applyZoomControls(WebSettings settings) {
        // On SDK 11+ pinch zoom stays but the on-screen buttons are hidden; setDisplayZoomControls
        // exists only from that level.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } else {
            settings.setBuiltInZoomControls(true);
        }
    }

    public static final void applySettings(WebSettings settings, String ua) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 8*1024*1024 is 8,388,608 bytes.
        settings.setAppCacheMaxSize(8*1024*1024); // 8m
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        applyZoomControls(settings);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);

        // The suffix is appended with no separator, so ua must carry its own leading space;
        // calling this twice on the same settings appends it twice.
        settings.setUserAgentString(settings.getUserAgentString() + ua);

        // 4.2以上设置这个，不需要用户操作就能自动播放
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public static final void setup(WebView webView) {
        // enableThirdPartyCookies already calls enableDebugging, so calling it alone also enables
        // debugging; the second call sets the same flag again.
        enableThirdPartyCookies(webView);
        enableDebugging();
    }

    public static final void enableThirdPartyCookies(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance()
                    .setAcceptThirdPartyCookies(webView, true);
        }
        enableDebugging();
    }

    private static void enableDebugging() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Environment2.isTestEnv()) {
            // This flag is process-wide and affects every WebView, not only the one being set up.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
