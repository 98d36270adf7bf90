/*
 * Blurs a bitmap for Glide by first shrinking it to 30% of the requested output size and then
 * applying a stack blur with the configured radius.
 */
package im.yixin.media.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import im.yixin.media.util.BitmapBlur;

public final class BlurTransformation extends BitmapTransformation {

    private int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 400 x 300 output gives a 120 x 90 thumbnail, so the blur covers 9% of the pixels and
        // the result is smaller than requested.
        int scaleWidth = (int) (outWidth * 0.3F);
        int scaleHeight = (int) (outHeight * 0.3F);

        Bitmap result = toTransform;
        try {
            Bitmap thumb = ThumbnailUtils.extractThumbnail(toTransform, scaleWidth, scaleHeight);
            result = BitmapBlur.stackBlur(thumb, radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the cache id, so blurs with different radii are cached apart.
        return "im.yixin.media.YXFImageLoader$BlurTransformation." + radius;
    }
}
