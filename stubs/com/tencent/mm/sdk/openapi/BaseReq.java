/*
 * Stand-in for the old WeChat SDK: the base of a request, with the tag its reply carries back.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
