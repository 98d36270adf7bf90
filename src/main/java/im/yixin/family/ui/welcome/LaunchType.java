/*
 * Kinds of launch, which decide whether and which intro pages appear.
 */
package im.yixin.family.ui.welcome;

public enum LaunchType {
    NONE,
    FIRST_LAUNCH,
    UPGRADE
}
