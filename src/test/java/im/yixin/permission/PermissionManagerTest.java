/*
 * Checks PermissionManager.startWithPermission with the camera permission, which is not yet
 * granted. The call must return false and start PermissionUI instead of the target, and
 * PermissionUI must ask the platform for exactly that permission. The target intent is marked by
 * the action "target", and started drains the started intents looking for it. A granted result
 * must start the target and finish. A denied one must start nothing and finish with
 * RESULT_CANCELED and EXTRA_PERMISSION_FLAG set to true.
 */
package im.yixin.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.family.ui.base.permission.PermissionUI;

/**
 * A screen started behind a permission: the permission screen asks for it, and the screen starts
 * when it is granted; when it is refused, nothing starts and the request ends cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private PermissionUI askForCamera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent target = new Intent(caller, Activity.class).setAction("target");
        // false means the target was not started directly: Robolectric does not grant the camera
        // permission unless a test does.
        assertFalse(PermissionManager.getInstance().startWithPermission(caller, target, Manifest.permission.CAMERA));
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionUI.class.getName(), request.getComponent().getClassName());
        PermissionUI ui = Robolectric.buildActivity(PermissionUI.class, request).setup().get();
        assertArrayEquals(CAMERA, shadowOf(ui).getLastRequestedPermission().requestedPermissions);
        return ui;
    }

    private static boolean started(Activity activity, String action) {
        // Each call removes the intent it returns, so the loop consumes the started intents until
        // it finds the target or none are left.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedPermissionStartsTheScreen() {
        PermissionUI ui = askForCamera();

        // The permission result is delivered by hand, as the platform would after the user's
        // choice.
        ui.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(started(ui, "target"));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void refusedPermissionStartsNothingAndEndsCancelled() {
        PermissionUI ui = askForCamera();

        ui.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(started(ui, "target"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
        // A refused request must still return a result intent, flagged through
        // EXTRA_PERMISSION_FLAG, alongside the cancelled code.
        assertTrue(shadowOf(ui).getResultIntent().getBooleanExtra("EXTRA_PERMISSION_FLAG", false));
        assertTrue(ui.isFinishing());
    }
}
