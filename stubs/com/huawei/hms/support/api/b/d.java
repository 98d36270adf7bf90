/*
 * Stand-in for the Huawei push SDK: the callback that receives the result of a request.
 */
package com.huawei.hms.support.api.b;

/**
 * Receives a request's result.
 *
 * @param <R> the result type
 */
public interface d<R> {

    /**
     * The request finished with {@code result}.
     */
    void a(R result);
}
