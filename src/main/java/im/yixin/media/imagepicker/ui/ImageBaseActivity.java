/*
 * Base of the picker's screens; it adds a permission check that asks PermissionManager about this
 * activity.
 */
package im.yixin.media.imagepicker.ui;

import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.permission.PermissionManager;

/**
 * Base of the picker's screens.
 */
public class ImageBaseActivity extends YXFBaseActivity {

    public boolean hasPermission(String permission) {
        return PermissionManager.getInstance().hasPermission(this, permission);
    }
}
