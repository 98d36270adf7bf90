/*
 * Event codes numbered upward from their own base, which is kept apart from the common codes'
 * base.
 */
package im.yixin.family.event;

/**
 * 这里的code是开放的，即可以通过修改该文件来添加code
 */
public interface YXFEventCodes {

    public static final int BASE = 0x10000000;

    public static final int TEST_BASE = BASE;

    public static interface Test {
        public static final int TEST = TEST_BASE + 1;
    }


}
