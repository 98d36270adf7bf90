/*
 * Error event that carries only a numeric code to ErrorEvent.
 */
package im.yixin.family.proto.service.error;

import im.yixin.family.proto.service.request.ErrorEvent;

public class CodedServiceError extends ErrorEvent {
    public CodedServiceError(int code) {
        super(code);
    }
}
