/*
 * Clamps a badge count to 0..99; for example, -3 becomes 0 and 150 becomes 99.
 */
package im.yixin.family.ui.common.status;

/**
 * Describe:桌面Badge相关
 */
public class BadgeUtil {

    public static int clampBadgeCount(int count) {
        if (count < 0) {
            count = 0;
        } else {
            count = Math.min(count, 99);
        }
        return count;
    }

}
