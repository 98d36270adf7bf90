/*
 * Stand-in for the YX SDK: image content.
 */
package im.yixin.sdk.api;

import android.graphics.Bitmap;

public class YXImageMessageData implements YXMessage.YXMessageData {

    private final Bitmap bitmap;

    public YXImageMessageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
