/*
 * Builds the not-installed toast: the channel's label string is inserted into a format resource
 * with String.format.
 */
package im.yixin.family.ui.third.share;

import android.content.Context;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;

public class PlatformHelper {

    public static void showNotInstalled(Context context, ThirdPlatform currentHandler) {
        String name = context.getString(currentHandler.getChannel().getLabelRes());
        ToastUtils.show(context, String.format(context.getString(R.string.third_auth_platform_not_install), name));
    }
}
