/*
 * Static accessors for app build data. init must be called with a context before getChannelId or
 * getVersionCode, which both read the stored application context.
 */
package im.yixin.family.info;

import android.content.Context;

import im.yixin.util.ChannelUtil;
import im.yixin.util.PackageUtil;

public class AppInfo {
    private static Context appContext;
    private static Integer channelId;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getChannelId() {
        int channel;
        // The channel is looked up once and cached; a null result is stored as 0, so a failed
        // lookup is not repeated.
        if (channelId != null) {
            channel = channelId;
        } else {
            channelId = ChannelUtil.getChannelId(appContext);
            if (channelId == null) {
                // 异常情况默认为无渠道号
                channelId = 0;
            }
            channel = channelId;
        }
        return channel;
    }

    public static int getVersionCode() {
        return PackageUtil.getVersionCode(appContext);
    }

    public static String getVersionName() {
        return "170331103928_fe621c2";
    }

    public static String getBuildType() {
        return "release";
    }
}
