/*
 * Maps a platform name string to one of two share scenes.
 */
package im.yixin.family.ui.third.share2;

import android.text.TextUtils;

import java.util.Locale;

public enum ShareScene {
    TIMELINE, // 朋友圈
    SESSION; // 会话

    public static ShareScene fromName(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            String value = platform.toUpperCase(Locale.ROOT);
            for (ShareScene shareScene : values()) {
                // The match is a substring test after upper-casing: "wx_session" becomes
                // "WX_SESSION", which contains SESSION; TIMELINE is tested first.
                if (value.contains(shareScene.name())) {
                    return shareScene;
                }
            }
        }
        // Null, empty or unmatched names fall back to TIMELINE.
        return TIMELINE;
    }
}
