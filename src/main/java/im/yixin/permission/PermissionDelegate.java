/*
 * Tracks one pending permission-gated request for an activity or fragment and turns its matching
 * activity result into an onResult call. The pending code survives recreation through
 * saveOrRestoreState, which is called with save=true when state is saved and with save=false on
 * restore. onActivityResult then accepts only flagged intents whose code matches the pending one.
 */
package im.yixin.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PermissionDelegate {

    private static final String KEY_REQUEST_CODE_PERMISSION = "KEY_REQUEST_CODE_PERMISSION";

    private final Activity activity;

    private final Fragment fragment;

    private boolean pending;

    private int requestCode;

    public PermissionDelegate(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionDelegate(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Hook for subclasses; success is true only when resultCode was RESULT_OK.
     */
    protected void onResult(int requestCode, boolean success) {

    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PermissionManager.hasPermissionFlag(data) && pending && this.requestCode == requestCode) {
            // Cleared before the hook runs, so a repeated delivery of the same result is ignored.
            pending = false;
            this.requestCode = 0;
            onResult(requestCode, resultCode == Activity.RESULT_OK);
        }
    }

    public final void saveOrRestoreState(boolean save, Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        if (save) {
            if (pending) {
                savedInstanceState.putInt(KEY_REQUEST_CODE_PERMISSION, requestCode);
            }

        } else {
            // The key's presence, not its value, marks a request as pending; a missing value reads
            // as 0.
            if (savedInstanceState.containsKey(KEY_REQUEST_CODE_PERMISSION)) {
                pending = true;
                requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE_PERMISSION, 0);
            }
        }
    }
}
