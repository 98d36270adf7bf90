/*
 * Chooses the screen after login. A user without a nickname goes to nickname-and-password setup
 * and the activity finishes; otherwise, including when the user info is null, the timeline starts.
 */
package im.yixin.family.ui.login.helper;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.ActivityNavigator;

public class LoginResultHandler {
    public static void handleLoginResult(Activity activity, Common.UserInfo userInfo) {
        if (userInfo == null) {
            ActivityNavigator.startTimelineAndFinish(activity, true);
        } else if (TextUtils.isEmpty(userInfo.getNickname())) {
            ActivityNavigator.openNickAndPwdSetting(activity);
            activity.finish();
        } else {
            ActivityNavigator.startTimelineAndFinish(activity, true);
        }
    }
}
