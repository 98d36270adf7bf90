package im.yixin.family.proto.service.useraddress;

import im.yixin.family.proto.service.request.ErrorEvent;

public class UserIdRequestError extends ErrorEvent {
    public long userId;

    public UserIdRequestError(long userId) {
        super(-2147352570);
        this.userId = userId;
    }

    /**
     * userId is left at 0 when only a cause is given.
     */
    public UserIdRequestError(Throwable cause) {
        super(-2147352570, cause);
    }
}
