/*
 * Common event codes, numbered from a base separate from YXFEventCodes.
 */
package im.yixin.family.event;

public interface YXFCommonEventCodes {
    int BASE = 0x70000000;

    int SYSTEM_BASE = BASE;

    public static interface System {
        int NETWORK_CHANGE = SYSTEM_BASE + 1;
    }
}
