/*
 * Stand-in for the YX SDK: the base of a request, with the tag its reply carries back.
 */
package im.yixin.sdk.api;

public abstract class BaseReq {

    public String transaction;
}
