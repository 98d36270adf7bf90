/*
 * Wraps the answer to a NOS token request under a fixed code: either the response, or a Throwable,
 * in which case getTokenResponse returns null.
 */
package im.yixin.family.proto.service.event;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Nos;

public class NosTokenEvent extends ErrorEvent{
	
	private Nos.GetNosTokenResponse tokenResponse;

    public NosTokenEvent(Nos.GetNosTokenResponse tokenResponse) {
        super(-2147221503);
        this.tokenResponse = tokenResponse;
    }

    public NosTokenEvent(Throwable cause) {
        super(-2147221503, cause);
        tokenResponse = null;
    }

	public Nos.GetNosTokenResponse getTokenResponse() {
		return tokenResponse;
	}

}
