/*
 * Carries the user's bind objects under a fixed code, held in a public non-final field that
 * callers read directly.
 */
package im.yixin.family.proto.service.event.bind;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

import java.util.List;

public class UserBindEvent extends ErrorEvent {
    public List<Common.UserBindObject> binds;

    public UserBindEvent(List<Common.UserBindObject> binds) {
        super(-2147483640);
        this.binds = binds;
    }
}
