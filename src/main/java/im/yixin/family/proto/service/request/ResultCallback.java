/*
 * Callback that receives a RequestCallback typed to the same result T.
 */
package im.yixin.family.proto.service.request;

public interface ResultCallback<T> {
    void onResult(RequestCallback<T> requestCallback);
}
