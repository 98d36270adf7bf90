/*
 * Draws a circular progress reveal of a success image: the image is the base of a MaskedLayer and
 * a pie wedge is the overlay, so only the part of the image inside the wedge shows. setProgress
 * sets the wedge angle and redraws, and the view measures itself to the image size plus padding.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.family.R;

public class YXFProgressView extends View {

    private MaskedLayer layer;
    private RectF bounds;
    private float sweepAngle;

    public YXFProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layer = new MaskedLayer();
        setupLayer();
    }

    public YXFProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layer = new MaskedLayer();
        setupLayer();
    }

    private void setupLayer() {
        final Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.loading_upload_success);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // The layer and the arc bounds both take the image's pixel size, so at full progress the
        // wedge covers the whole image.
        layer.setSize(bitmap.getWidth(), bitmap.getHeight());
        layer.setPainter(new MaskedLayer.LayerPainter() {
            @Override
            public void drawBackground(Canvas canvas) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }

            @Override
            public void drawProgress(Canvas canvas) {
                // Starts at -90 degrees, the top, and sweeps clockwise; using the center gives a
                // filled pie slice rather than a ring segment.
                canvas.drawArc(bounds, -90, sweepAngle, true, paint);
            }

            @Override
            public void drawMasked(Canvas canvas, Bitmap bitmap) {
                // Offset by the padding, matching the space that onMeasure adds around the image.
                canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), null);
            }
        });

        bounds = new RectF();
        bounds.set(0, 0, layer.getWidth(), layer.getHeight());
    }

    public void setProgress(float progress) {
        // Progress is a fraction: 0.25 gives 90 degrees, a quarter pie, and 1 gives 360, the full
        // image.
        sweepAngle = 360 * progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always asks for the image size plus padding.
        setMeasuredDimension(
                layer.getWidth() + getPaddingLeft() + + getPaddingRight(),
                layer.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layer.draw(canvas);
    }
}
