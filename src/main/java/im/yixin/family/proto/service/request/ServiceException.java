/*
 * Checked exception that GrpcErrors.createError builds from an integer error.
 */
package im.yixin.family.proto.service.request;

public class ServiceException extends Exception {
    public ServiceException(int error) {
    }
}
