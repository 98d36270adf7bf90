/*
 * Crops a bitmap to its largest centered square and draws that square as an antialiased circle
 * into an ARGB_8888 bitmap. The bitmap comes from Glide's pool when one of that size is available.
 * The requested output size is not used, so the side of the result equals the source's shorter
 * side.
 */
package im.yixin.media.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class CropCircleTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }


    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int size = Math.min(source.getWidth(), source.getHeight());
        // These are the offsets of the centered square: a 400 x 300 source gives a size of 300, x
        // of 50 and y of 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = this.bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Moving the shader by the offsets makes the circle sample the middle of the source rather
        // than its top-left corner; a square source needs no matrix.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // The id is the same for every instance, so they all share cache entries.
        return "CropCircleTransformation()";
    }
}
