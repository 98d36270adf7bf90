/*
 * Carries a string-to-string map under a fixed code, stored as given; the Throwable constructor
 * leaves it unset, so getExtras returns null.
 */
package im.yixin.family.proto.service.event.misc;

import im.yixin.family.proto.service.request.ErrorEvent;

import java.util.Map;

public class ExtraMapEvent extends ErrorEvent {
    private Map<String, String> extras;

    public ExtraMapEvent(Map<String, String> extras) {
        super(-2147090430);
        this.extras = extras;
    }

    public ExtraMapEvent(Throwable cause) {
        super(-2147090430, cause);
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
