/*
 * Stand-in for the Huawei push SDK: the result of a token request. The token itself arrives
 * through PushReceiver, not here; the stand-in's result carries nothing.
 */
package com.huawei.hms.support.api.push;

/**
 * The result of a token request.
 */
public class e {
}
