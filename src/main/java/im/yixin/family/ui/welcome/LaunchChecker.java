/*
 * Decides which intro, if any, to show at launch by comparing the last saved version code with the
 * installed one. A negative saved code means first launch, and that wins over an upgrade. Either
 * case counts only when its image list is non-empty.
 */
package im.yixin.family.ui.welcome;

import im.yixin.util.PackageUtil;
import im.yixin.app.AppDelegate;
import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;

class LaunchChecker {

    static final int[] firstLaunchImages = {
            R.drawable.image_introduce_01,
            R.drawable.image_introduce_02,
            R.drawable.image_introduce_03,
            R.drawable.image_introduce_04,
    };

    /**
     * Empty, so isUpgraded is always false and UPGRADE is never returned while this list stays
     * empty.
     */
    static final int[] upgradeImages = {
    };

    private static boolean isFirstLaunch(int savedVersion) {
        return savedVersion < 0 && firstLaunchImages.length > 0;
    }

    private static boolean isUpgraded(int savedVersion) {
        return PackageUtil.getVersionCode(AppDelegate.getAppContext()) > savedVersion && upgradeImages.length > 0;
    }

    static LaunchType checkLaunchType() {
        LaunchType type;
        int savedVersionCode = SettingsHolder.getInstance().getLastVersion();
        boolean firstLaunch = isFirstLaunch(savedVersionCode);
        boolean update = isUpgraded(savedVersionCode);

        // A saved code of -1 with four first-launch images gives FIRST_LAUNCH; a saved code of 3
        // below the installed code gives NONE, since upgradeImages is empty.
        if (firstLaunch) {
            type = LaunchType.FIRST_LAUNCH;
        } else if (update) {
            type = LaunchType.UPGRADE;
        } else {
            type = LaunchType.NONE;
        }
        return type;
    }

}
