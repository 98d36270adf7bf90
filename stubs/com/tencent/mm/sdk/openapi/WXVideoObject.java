/*
 * Stand-in for the old WeChat SDK: video content.
 */
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;

    public String videoLowBandUrl;
}
