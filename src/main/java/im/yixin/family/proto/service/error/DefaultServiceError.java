/*
 * Coded error whose code is always the same fixed constant.
 */
package im.yixin.family.proto.service.error;

public class DefaultServiceError extends CodedServiceError {
    public DefaultServiceError() {
        super(-2146893823);
    }
}
