/*
 * Stand-in for the old WeChat SDK: image content.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
