/*
 * Builds the intent that launches a permission request screen by copying a shared base intent and
 * attaching the permissions to ask for and the PermissionAction to run afterwards. getPermissions
 * and getPermissionAction read those two extras back. setBaseIntent must be called first, or both
 * builders return null.
 */
package im.yixin.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionIntents {

    private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";

    private static final String EXTRA_ACTION = "EXTRA_ACTION";

    private static Intent baseIntent;

    public static void setBaseIntent(Intent intent) {
        baseIntent = intent;
    }

    public static String[] getPermissions(Intent intent) {
        return intent.getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    public static PermissionAction getPermissionAction(Intent intent) {
        return intent.getParcelableExtra(EXTRA_ACTION);
    }

    // 构建单项权限请求
    public static final Intent buildRequest(Context context, String permission, PermissionAction action) {
        if (baseIntent == null) {
            return null;
        }

        // Copied so the shared base intent keeps no extras from earlier requests.
        Intent intent = new Intent(baseIntent);
        intent.putExtra(EXTRA_PERMISSIONS, new String[]{permission});
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    // 构建多项权限请求
    public static final Intent buildRequestMulti(Context context, List<String> permissions, PermissionAction action) {
        if (baseIntent == null) {
            return null;
        }

        // For example, a list of CAMERA and RECORD_AUDIO becomes a two-element array in list
        // order.
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        Intent intent = new Intent(baseIntent);
        intent.putExtra(EXTRA_PERMISSIONS, array);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }
}
