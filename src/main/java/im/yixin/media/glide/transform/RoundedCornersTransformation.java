/*
 * Redraws a bitmap as an antialiased rounded rectangle of the same size, into an ARGB_8888 bitmap
 * that is reused from Glide's pool when possible.
 */
package im.yixin.media.glide.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    private float radius = 0f;

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // The radius is converted to pixels once, using the system display density; at density 3.0
        // the default 4 dp becomes 12 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested output size is ignored; the result keeps the source's dimensions.
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded pixel radius is appended straight after the class name, for example ending
        // in 12, so different radii are cached separately.
        return getClass().getName() + Math.round(radius);
    }


    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            // A null source gives null without taking a bitmap from the pool.
            return null;
        }

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return result;
    }

}
