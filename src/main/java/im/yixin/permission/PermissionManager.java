/*
 * Decides whether an operation that needs runtime permissions can start now or must first go
 * through a request screen. Each request method checks hasPermission. When the permission is
 * granted, it starts the target intent directly and returns true. Otherwise it launches an intent
 * from PermissionIntents carrying a RelayAction, which starts the target once every permission is
 * granted, and returns false. Results coming back by that path can be marked with
 * withPermissionFlag so that PermissionDelegate recognises them. The class is used through its
 * single shared instance.
 */
package im.yixin.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

    private static final String EXTRA_PERMISSION_FLAG = "EXTRA_PERMISSION_FLAG";

    /**
     * 添加权限标识
     *
     * @param intent 源意图
     * @return 带权限标识的意图
     */
    public static final Intent withPermissionFlag(Intent intent) {
        // A null intent yields a new one; otherwise the given intent itself is changed and
        // returned.
        return (intent == null ? new Intent() : intent).putExtra(EXTRA_PERMISSION_FLAG, true);
    }

    /**
     * 判断是否存在权限标识
     *
     * @param intent 源意图
     * @return true for 存在权限标识
     */
    public static final boolean hasPermissionFlag(Intent intent) {
        // Below Android M no intent counts as flagged, matching hasPermission treating every
        // permission as granted there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        return intent != null && intent.getBooleanExtra(EXTRA_PERMISSION_FLAG, false);
    }

    /**
     * An empty array counts as all granted; a single denied entry makes the result false.
     */
    public static final boolean allGranted(int[] grantResults) {
        for (int gr : grantResults) {
            if (gr != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        checkResults(permissions, grantResults);
    }

    private static void checkResults(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !isContactPermission(permissions[i])
                    && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                // no action is taken here
            }
        }
    }

    private static boolean isContactPermission(String permission) {
        return Manifest.permission.READ_CONTACTS.equals(permission) ||
                Manifest.permission.WRITE_CONTACTS.equals(permission);
    }

    public boolean hasPermission(Context context, String permission) {
        // Permissions are granted at install time before Android M, so the check returns true
        // without asking the context.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean requestPermission(Context context, String permission, PermissionAction action) {
        if (hasPermission(context, permission)) {
            return true;
        }

        // Only an activity context launches the request; either way false is returned when the
        // permission is missing.
        if (context instanceof Activity) {
            Intent intent = PermissionIntents.buildRequest(context, permission, action);
            context.startActivity(intent);
        }

        return false;
    }

    public boolean startWithPermission(Context context, Intent intent, String permission) {
        // A non-Activity context starts nothing and returns false, even when the permission is
        // already held.
        if (!(context instanceof Activity)) {
            return false;
        }

        if (hasPermission(context, permission)) {
            context.startActivity(intent);
            return true;
        } else {
            // This RelayAction starts intent after a successful grant without forwarding its
            // result.
            Intent request = PermissionIntents.buildRequest(context, permission, new RelayAction(intent));
            context.startActivity(request);
            return false;
        }
    }

    public boolean requestForResult(Activity activity, int requestCode, Intent intent, String permission) {
        if (hasPermission(activity, permission)) {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } else {
            // Both branches use the same requestCode. The relay adds FLAG_ACTIVITY_FORWARD_RESULT
            // so the target's result is passed back past the request screen to the activity that
            // started it.
            Intent request = PermissionIntents.buildRequest(activity, permission, new RelayAction(intent, true));
            activity.startActivityForResult(request, requestCode);
            return false;
        }
    }

    public boolean requestForResultMulti(Activity activity, int requestCode, Intent intent, String[] permissions) {
        // Only permissions not yet held are requested. For example, with CAMERA granted and
        // RECORD_AUDIO denied, the request asks for RECORD_AUDIO alone. An empty permissions array
        // starts intent directly.
        List<String> deniedPermissions = new ArrayList<String>(permissions.length);
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } else {
            Intent request = PermissionIntents.buildRequestMulti(activity, deniedPermissions, new RelayAction(intent, true));
            activity.startActivityForResult(request, requestCode);
            return false;
        }
    }

    /**
     * Created eagerly with the private constructor, so getInstance always returns this one object.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static final PermissionManager getInstance() {
        return INSTANCE;
    }

    private PermissionManager() {

    }

    /**
     * Parcelable action that starts a stored intent once the grant results come back; addFlag
     * chooses whether that start forwards its result.
     */
    public static final class RelayAction implements PermissionAction {
        private Intent intent;
        private boolean addFlag = false;

        public RelayAction(Intent intent) {
            this(intent, false);
        }

        public RelayAction(Intent intent, boolean addFlag) {
            this.intent = intent;
            this.addFlag = addFlag;
        }

        public RelayAction(Parcel in) {
            // Reads the fields in the same order writeToParcel writes them: the intent, then
            // addFlag as 0 or 1.
            intent = (Intent) in.readParcelable(getClass().getClassLoader());
            addFlag = in.readInt() != 0;
        }

        @Override
        public void onPermissionResult(Context context, String[] permissions, int[] grantResults) {
            // Any denied permission, or a null intent, leaves the target unstarted. The target is
            // started with the context handed to this callback, not the one used to build the
            // request.
            if (allGranted(grantResults) && intent != null) {
                if (addFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }

                context.startActivity(intent);
            }
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(intent, flags);
            dest.writeInt(addFlag ? 1 : 0);
        }

        /**
         * Required by Parcelable so that RelayAction can be rebuilt from an intent extra.
         */
        public static final Creator<RelayAction> CREATOR = new Creator<RelayAction>() {

            @Override
            public RelayAction createFromParcel(Parcel source) {
                return new RelayAction(source);
            }

            @Override
            public RelayAction[] newArray(int size) {
                return new RelayAction[size];
            }
        };
    }
}
