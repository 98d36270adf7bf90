/*
 * Event posted on the bus: a fixed code plus a freely settable tag.
 */
package im.yixin.family.event;

import java.io.Serializable;

public class YXFEvent implements Serializable {

    private final int code;

    public int tag;

    public YXFEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
