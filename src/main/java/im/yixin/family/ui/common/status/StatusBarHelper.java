/*
 * Switches status bar icons between dark and default styles across devices. getPlatformMode picks
 * one of four routes: 1 and 2 for the two vendor checks on API 19+, 3 for the platform
 * light-status-bar flag on API 23+, and 0 for none. Both public setters dispatch on that choice.
 * The vendor routes set hidden window flags through reflection and return a success flag, which
 * the setters do not read.
 */
package im.yixin.family.ui.common.status;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import im.yixin.util.XiaomiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

    /**
     * Light means a light bar with dark icons, so each vendor route is called with its dark
     * setting turned on.
     */
    public static void setLightStatusBar(Activity activity) {
        int platform = getPlatformMode();
        switch (platform) {
            case 1:
                setMiuiDarkMode(activity.getWindow(), true);
                break;
            case 2:
                setMeizuDarkMode(activity.getWindow(), true);
                break;
            case 3:
                setSystemDarkMode(activity, IconStyle.Light);
                break;
            case 0:
                // Nothing to do
                break;
        }
    }

    /**
     * Reverses setLightStatusBar on whichever route the device uses.
     */
    public static void setDefaultStatusBar(Activity activity) {
        int platform = getPlatformMode();
        switch (platform) {
            case 1:
                setMiuiDarkMode(activity.getWindow(), false);
                break;
            case 2:
                setMeizuDarkMode(activity.getWindow(), false);
                break;
            case 3:
                setSystemDarkMode(activity, IconStyle.DEFAULT);
                break;
            case 0:
                // Nothing to do
                break;
        }
    }

    /**
     * False only where getPlatformMode returns 0: below API 23 and neither vendor check matched.
     */
    public static boolean isTintSupported() {
        return  getPlatformMode() != 0;
    }

    /**
     * 获取状态栏深色图标的设置方式
     *
     * @return 1 小米，2 魅族，3 系统接口，0 不支持
     */
    private static int getPlatformMode() {
        // 小米
        if (XiaomiUtil.isXiaomi() && Build.VERSION.SDK_INT >= 19) {
            return 1;
        }
        // 魅族
        if (isMeizu() && Build.VERSION.SDK_INT >= 19) {
            return 2;
        }

        // The vendor checks run first, so a matching device on API 23+ still takes its vendor
        // route instead of the platform flag.
        return Build.VERSION.SDK_INT >= 23 ? 3 : 0;
    }

    private static boolean isMeizu() {
        // Case-sensitive substring test on the manufacturer string.
        return Build.MANUFACTURER.contains("Meizu");
    }

    /**
     * Reads the dark-mode flag value from a vendor LayoutParams class and calls the window's
     * setExtraFlags(value, mask); it returns false if any reflective lookup or call throws.
     */
    private static boolean setMiuiDarkMode(Window window, boolean isDarkMode) {
        boolean success = false;
        if (null != window) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    // Passing the flag as both value and mask sets it; passing 0 with the same
                    // mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Reads the vendor bit and the flags field of the window's attributes by reflection, sets or
     * clears the bit, and writes the attributes back.
     */
    private static boolean setMeizuDarkMode(Window window, boolean isDarkMode) {
        boolean success = false;
        if (null != window) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the params back through setAttributes is what makes the window apply the
                // changed flags.
                window.setAttributes(lp);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Options for the platform route: Light adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and DEFAULT
     * removes it.
     */
    private enum IconStyle {
        Light,
        DEFAULT
    }

    private static void setSystemDarkMode(Activity activity, IconStyle style) {
        // Starts from the current visibility flags so that other bits are kept.
        int uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (style == IconStyle.Light) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if(style == IconStyle.DEFAULT) {
            uiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }
}
