package im.yixin.family.proto.service.event.bind;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

public class ThirdPartyBindEvent extends ErrorEvent {
    private final int status;
    private final Common.ThirdParty thirdParty;

    public ThirdPartyBindEvent(int status, Common.ThirdParty thirdParty) {
        super(-2147483642);
        this.status = status;
        this.thirdParty = thirdParty;
    }

    /**
     * Status is set to 1 so isBound stays false; thirdParty is kept to show which binding
     * failed.
     */
    public ThirdPartyBindEvent(Throwable cause, Common.ThirdParty thirdParty) {
        super(-2147483642, cause);
        this.thirdParty = thirdParty;
        this.status = 1;
    }

    /**
     * Status 0 means the bind succeeded.
     */
    public final boolean isBound() {
        return !hasCause() && status == 0;
    }

	public Common.ThirdParty getThirdParty() {
		return thirdParty;
	}
}
