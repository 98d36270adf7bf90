package im.yixin.media.imagepicker.view;

import android.app.Activity;

/**
 * Tints the status bar of the picker's screens.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
