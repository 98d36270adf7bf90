/*
 * Activity that only requests the permissions named in its intent. The result goes first to the
 * shared PermissionManager, then to the intent's action if there is one. The activity then
 * finishes, with a cancelled result when any permission was refused.
 */
package im.yixin.family.ui.base.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import im.yixin.permission.PermissionAction;
import im.yixin.permission.PermissionIntents;
import im.yixin.permission.PermissionManager;

/**
 * Asks for the permissions its intent carries, hands the result to the action, then finishes.
 */
public class PermissionUI extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while its request was already open, so
        // the request is not sent a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, PermissionIntents.getPermissions(getIntent()), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        PermissionAction action = PermissionIntents.getPermissionAction(getIntent());
        if (action != null) {
            action.onPermissionResult(this, permissions, grantResults);
        }
        if (!PermissionManager.allGranted(grantResults)) {
            setResult(RESULT_CANCELED, PermissionManager.withPermissionFlag(null));
        }
        finish();
    }
}
