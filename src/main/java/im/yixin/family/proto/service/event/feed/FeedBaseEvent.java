/*
 * Parent for feed events: adds a string key to ErrorEvent, kept in both the success and the
 * failure form; subclasses fill it with a family id or another caller key.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.proto.service.request.ErrorEvent;

public class FeedBaseEvent  extends ErrorEvent{

    private final String key;

    public FeedBaseEvent(int errorCode, String key) {
        super(errorCode);
        this.key = key;
    }

    public FeedBaseEvent(int errorCode, String key, Throwable cause) {
        super(errorCode, cause);
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
