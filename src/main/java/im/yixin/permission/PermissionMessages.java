/*
 * Turns a permission name into a user-facing explanation by mapping it to a string resource and
 * loading that resource from the given context. Related permissions share one message. Any
 * permission not listed falls back to the default text.
 */
package im.yixin.permission;

import android.Manifest;
import android.content.Context;

import im.yixin.common.R;

public final class PermissionMessages {

    public static String getMessage(Context context, String permission) {
        int resid = getMessageResId(permission);
        // Resolved through the context, so the text follows the context's current resource
        // configuration.
        return context.getString(resid);
    }

    private static int getMessageResId(String permission) {
        int messageResId;
        // A switch on a String throws NullPointerException for a null permission. For example,
        // SEND_SMS, READ_SMS and RECEIVE_SMS all give permission_sms, while an unlisted permission
        // such as BODY_SENSORS gives permission_default.
        switch (permission) {
            case Manifest.permission.CAMERA:
                messageResId = R.string.permission_camera;
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                messageResId = R.string.permission_phone_state;
                break;

            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                messageResId = R.string.permission_contact;
                break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                messageResId = R.string.permission_location;
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                messageResId = R.string.permission_storage;
                break;

            case Manifest.permission.READ_SMS:
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
                messageResId = R.string.permission_sms;
                break;

            case Manifest.permission.RECORD_AUDIO:
                messageResId = R.string.permission_audio;
                break;

            default:
                messageResId = R.string.permission_default;
                break;
        }

        return messageResId;
    }
}
