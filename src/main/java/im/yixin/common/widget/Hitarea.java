/*
 * Forwards touches from an invisible rectangle to another target view. On each touch event, the
 * target is found once by id through this view's ancestors, or it is given through setTargetView.
 * A scale matrix from this view's measured size to the target's is then rebuilt, the event is
 * rewritten in place with it, and the event is handed to the target's dispatchTouchEvent.
 */
package im.yixin.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import im.yixin.common.R;

public class Hitarea extends View {
    private int targetId = -1;
    private View targetView; // 由targetId找到的目标View，用以dispatch事件。
    private Matrix matrix; // 从hit area到目标view的坐标变换
    private float[] touchPoint, mappedPoint;
    private boolean debugEnabled = false;

    public Hitarea(Context context) {
        this(context, null);
    }

    public Hitarea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hitarea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray tas = context.obtainStyledAttributes(attrs, R.styleable.HitArea, defStyleAttr, 0);
        if (tas != null) {
            if (tas.hasValue(R.styleable.HitArea_ha_targetId)) {
                targetId = tas.getResourceId(R.styleable.HitArea_ha_targetId, -1);
            }
            if (tas.hasValue(R.styleable.HitArea_ha_debug)) {
                debugEnabled = tas.getBoolean(R.styleable.HitArea_ha_debug, false);
            }
            tas.recycle();
        }
    }

    /**
     * Skipping super.draw means no background or onDraw content is ever painted, so the view stays
     * invisible unless debugging is on.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // 仅在调试模式下绘制半透明颜色以显示点击区域
        if (debugEnabled) {
            canvas.drawColor(0x6696FFEA);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;

        findTargetView();
        // With no target, or a target that is not VISIBLE, false is returned and the touch falls
        // through to whatever lies beneath this view.
        if (targetView != null && targetView.getVisibility() == VISIBLE) {
            updateMatrix();

            // The event object itself is changed. For example, with this view 200x100 and the
            // target 50x50, a touch at (100, 50) becomes (25, 25). Only scaling is applied, so
            // this view's top-left corner lands on the target's top-left corner.
            transformEvent(event);

            // 将变换后的事件分发给目标view
            consume = targetView.dispatchTouchEvent(event);
        }

        return consume;
    }

    /**
     * Each ancestor's subtree is searched in turn, starting with the direct parent, so a match
     * under the nearest ancestor wins. A found view is kept; if nothing is found, the walk is
     * repeated on the next touch.
     */
    private void findTargetView() {
        // 从Hitarea向上回溯父节点，直到Root view，在每个父节点中查找指定id的view
        if (targetView == null && targetId != -1) {
            View v = this;
            do {
                ViewParent p = v.getParent();
                if (p == null || !(p instanceof View)) {
                    break;
                }
                v = (View) p;
                targetView = v.findViewById(this.targetId);
            } while (targetView == null && v != getRootView());

        }
    }

    /**
     * A view set here replaces any target found by id and stays in use, because findTargetView
     * only searches while the field is null.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * From Honeycomb on, MotionEvent.transform scales every pointer. The older path maps only the
     * primary point and shifts the event so that getX/getY report the mapped point.
     */
    private void transformEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            event.transform(matrix);
        } else {
            if (touchPoint == null) {
                touchPoint = new float[2];
                mappedPoint = new float[2];
            }
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
            matrix.mapPoints(mappedPoint, touchPoint);
            event.setLocation(mappedPoint[0], mappedPoint[1]);
        }
    }

    private void updateMatrix() {
        // hit-area to target-view x,y缩放变换
        if (matrix == null) {
            matrix = new Matrix();
        }
        float x = targetView.getMeasuredWidth() * 1.0f / getMeasuredWidth();
        float y = targetView.getMeasuredHeight() * 1.0f / getMeasuredHeight();
        matrix.setScale(x, y);
    }

    private static int resolveMeasureSize(int size, int measureSpec) {
        int finalSize = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            /* Parent says we can be as big as we want. Just don't be larger
               than max size imposed on ourselves.
            */
            finalSize = size;
            break;
        case MeasureSpec.AT_MOST:
            /* Parent says we can be as big as we want, up to specSize.
               Don't be larger than specSize, and don't be larger than
               the max size imposed on ourselves.
            */
            finalSize = Math.min(size, specSize);
            break;
        case MeasureSpec.EXACTLY:
            // No choice. Do what we are told.
            finalSize = specSize;
            break;
        }
        return finalSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the suggested minimum, so under wrap_content the hit area shrinks to
        // that minimum, while fixed or match_parent sizes take what the parent gives.
        setMeasuredDimension(resolveMeasureSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            resolveMeasureSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

}
