/*
 * Stand-in for the old WeChat SDK: the shared message: a media object with title, description and
 * thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /**
     * What the message carries: text, image, video or web page.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public String title;

    public String description;

    public byte[] thumbData;
}
