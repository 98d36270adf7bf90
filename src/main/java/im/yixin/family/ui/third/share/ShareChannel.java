/*
 * Enum of the share and login targets; each carries a label string, an icon drawable and flags for
 * auth and share support. The two-argument constructor turns both flags on, so only SMS, built
 * with the four-argument form, differs: it allows share but not auth. fromName maps free text to a
 * channel by substring.
 */
package im.yixin.family.ui.third.share;

import android.text.TextUtils;

import java.util.Locale;

import im.yixin.family.R;

public enum ShareChannel {

    WECHAT(R.string.wechat, R.drawable.ic_third_wethat_selector),// 默认支持Auth和Share

    YIXIN(R.string.yixin, R.drawable.ic_third_yx_selector), // 默认支持Auth和Share

    SMS(R.string.sms, R.drawable.ic_third_wethat_selector,false, true);

    private final int iconRes;
    private final int labelRes;
    private final boolean authSupported;
    private final boolean shareSupported;

    ShareChannel(int labelRes, int iconRes, boolean authSupported, boolean shareSupported) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.authSupported = authSupported;
        this.shareSupported = shareSupported;
    }

    ShareChannel(int labelRes, int iconRes) {
        this(labelRes, iconRes, true, true);
    }

    public boolean isAuthSupported() {
        return authSupported;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isShareSupported() {
        return shareSupported;
    }

    /**
     * Upper-cases with Locale.ROOT so the match does not depend on the device language. It then
     * returns the first constant, in declaration order, whose name occurs anywhere in the text, so
     * "share_sms" becomes "SHARE_SMS" and matches SMS. Null, empty or unmatched text gives null.
     */
    public static ShareChannel fromName(String name) {
        if (!TextUtils.isEmpty(name)) {
            String upperName = name.toUpperCase(Locale.ROOT);
            for (ShareChannel channel : values()) {
                if (upperName.contains(channel.name())) {
                    return channel;
                }
            }
        }
        return null;
    }
}
