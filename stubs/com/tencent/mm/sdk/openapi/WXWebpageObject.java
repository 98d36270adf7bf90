/*
 * Stand-in for the old WeChat SDK: web page content.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    private final String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
