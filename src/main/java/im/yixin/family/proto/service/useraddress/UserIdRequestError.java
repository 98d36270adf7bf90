package im.yixin.family.proto.service.useraddress;

import im.yixin.family.proto.service.request.ErrorEvent;

public class UserIdRequestError extends ErrorEvent {
    public long addressId;

    public UserIdRequestError(long addressId) {
        super(-2147352570);
        this.addressId = addressId;
    }

    /**
     * addressId is left at 0 when only a cause is given.
     */
    public UserIdRequestError(Throwable cause) {
        super(-2147352570, cause);
    }
}
