/*
 * Draws a grey pill badge, a circle on the left joined to a rectangle reaching the right edge,
 * with a history icon inset from the left and two clock hands over the circle's centre. The hands
 * show the hour and minute held in calendar, and progress adds extra turns: three for the hour
 * hand and seven for the minute hand per unit. progress starts at 0, so the hands show the plain
 * time.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;

import java.util.Calendar;

/**
 * 时间线历史入口View.
 */
public class TLMessageTipIcon extends View {

    private float progress;
    /**
     * Calendar.getInstance captures the time at creation; get reads that stored time, not the
     * clock at draw time.
     */
    private Calendar calendar = Calendar.getInstance();

    private Drawable iconDrawable;

    private Paint facePaint;
    private Paint hourHandPaint;
    private Paint minuteHandPaint;

    public TLMessageTipIcon(Context context) {
        super(context);
        initPaints();
    }

    public TLMessageTipIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TLMessageTipIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TLMessageTipIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_history);

        facePaint = new Paint();
        facePaint.setColor(Color.LTGRAY);
        facePaint.setAntiAlias(true);

        hourHandPaint = new Paint();
        hourHandPaint.setColor(0xFF333333);
        hourHandPaint.setStrokeCap(Paint.Cap.ROUND);
        hourHandPaint.setStrokeWidth(DensityUtil.dpToPx(2));
        hourHandPaint.setAntiAlias(true);

        minuteHandPaint = new Paint();
        minuteHandPaint.setColor(0x77333333);
        minuteHandPaint.setStrokeCap(Paint.Cap.ROUND);
        minuteHandPaint.setStrokeWidth(DensityUtil.dpToPx(2));
        minuteHandPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int rightX = getMeasuredWidth();
        int rightY = getMeasuredHeight();
        // The centre comes from the height, so the circle's diameter equals the view height; a 40
        // px tall view has its centre at (20, 20) with radius 20, and the rectangle covers x from
        // 20 to the right edge.
        int centerX = rightY >> 1;
        int centerY = centerX;

        canvas.drawCircle(centerX, centerY, centerX, facePaint);
        canvas.drawRect(centerX, 0, rightX, rightY, facePaint);

        // The same inset is used on both axes; a 40 px tall view with a 24 px icon gives (40 - 24)
        // >> 1 = 8.
        int padding = (getMeasuredHeight() - iconDrawable.getIntrinsicHeight()) >> 1;
        canvas.save();
        canvas.translate(padding, padding);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        iconDrawable.draw(canvas);
        canvas.restore();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // At 15:30 the hour hand is angleOf(3, 12) = 90 degrees and the minute hand angleOf(30,
        // 60) = 180 degrees, before any progress turns.
        float hourAngle = angleOf((hour % 12), 12) + progress * 360 * 3;
        float minuteAngle = angleOf(minute, 60) + progress * 360 * 7;

        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(hourAngle);
        canvas.drawLine(0, 0, 0, -DensityUtil.dpToPx(6), hourHandPaint);
        // The canvas is already turned by hourAngle, so rotating by the difference leaves the
        // minute hand at minuteAngle in total.
        canvas.rotate(minuteAngle - hourAngle);
        canvas.drawLine(0, 0, 0, -DensityUtil.dpToPx(8), minuteHandPaint);
        canvas.restore();
    }

    /**
     * Float multiplication first avoids integer division; 360f * 45 / 60 = 270.
     */
    private float angleOf(int value, int total) {
        return 360f * value / total;
    }
}
