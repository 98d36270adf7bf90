package im.yixin.family.links;

import im.yixin.family.info.Environment2;

/**
 * Each getter reads Environment2.isTestEnv() on every call instead of caching it, so a change of
 * environment takes effect on the next call. Test builds get fixed-IP hosts.
 */
public class UrlConfig {

    /**
     * Scheme, host and port (for example "http://127.0.0.1:8080") that every URL below is served
     * from when set; null keeps the hosts written here. Runs and tests point it at loopback.
     */
    public static String host;

    private static String at(String url) {
        return host == null ? url : host + url.substring(url.indexOf('/', "http://".length()));
    }

    public static final String getFromClientUrl() {
        return at(Environment2.isTestEnv() ? "http://203.0.113.10/from_client"
                : "http://fb.chat.example/from_client");
    }

    public static final String getLegalUrl() {
        return at(Environment2.isTestEnv() ? "http://203.0.113.20/site/legal.html"
                : "http://www.family-app.example/site/legal.html");
    }

    public static final String getFeedShareUrl() {
        return at(Environment2.isTestEnv() ? "http://203.0.113.20/app-share/p/index.html"
                : "http://share.family-app.example/feed/index.html");
    }

    public static final String getInvitationUrl() {
        return at(Environment2.isTestEnv() ? "http://203.0.113.20/app-invitation/p/index.html"
                : "http://share.family-app.example/invitation/index.html");
    }

    public static final String getMobileUrl() {
        return at(Environment2.isTestEnv() ? "http://203.0.113.20/site/mobile.html"
                : "http://www.family-app.example/site/mobile.html");
    }
}
