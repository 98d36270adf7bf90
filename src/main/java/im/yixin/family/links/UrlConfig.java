package im.yixin.family.links;

import im.yixin.family.info.Environment2;

/**
 * Each getter reads Environment2.isTestEnv() on every call instead of caching it, so a change of
 * environment takes effect on the next call. Test builds get fixed-IP hosts.
 */
public class UrlConfig {

    public static final String getFromClientUrl() {
        return Environment2.isTestEnv() ? "http://203.0.113.10/from_client"
                : "http://fb.chat.example/from_client";
    }

    public static final String getLegalUrl() {
        return Environment2.isTestEnv() ? "http://203.0.113.20/site/legal.html"
                : "http://www.family-app.example/site/legal.html";
    }

    public static final String getFeedShareUrl() {
        return Environment2.isTestEnv() ? "http://203.0.113.20/app-share/p/index.html"
                : "http://share.family-app.example/feed/index.html";
    }

    public static final String getInvitationUrl() {
        return Environment2.isTestEnv() ? "http://203.0.113.20/app-invitation/p/index.html"
                : "http://share.family-app.example/invitation/index.html";
    }

    public static final String getMobileUrl() {
        return Environment2.isTestEnv() ? "http://203.0.113.20/site/mobile.html"
                : "http://www.family-app.example/site/mobile.html";
    }
}
