/*
 * Vertical layout that stacks a bar, inflated from the required rpl_layout attribute, above a
 * bottom FrameLayout, and sizes that bottom area to the soft keyboard height. Both children are
 * created on the first getter call or measure. Each measure records the parent's current height.
 * Once two distinct heights have been seen, their spread is taken as the keyboard height and,
 * while the bottom area is visible, applied to it through a posted HeightUpdater. show and hide
 * toggle this whole layout and the flag read by isPanelShown.
 */
package im.yixin.family.keyboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.yixin.family.R;

import java.util.HashSet;
import java.util.Set;

public class YXReplyPanelLayout extends LinearLayout {
    /**
     * Resource id of the bar layout; the constructors reject 0.
     */
    private int layoutRes;
    private View barLayout;
    private ViewGroup bottomLayout;
    /**
     * Distinct parent heights seen so far. Because it is a set, repeats add nothing, and since it
     * is never cleared the spread can only grow.
     */
    private Set<Integer> heights = new HashSet<>();
    private boolean visible;

    /**
     * One reused runnable; posting it twice before it runs queues it twice, but both runs apply
     * the latest height.
     */
    private HeightUpdater heightUpdater = new HeightUpdater();

    public YXReplyPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YXReplyPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YXReplyPanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.YXReplyPanelLayout);
        layoutRes = ta.getResourceId(R.styleable.YXReplyPanelLayout_rpl_layout, 0);
        ta.recycle();

        setOrientation(VERTICAL);

        // Checked after recycle so the TypedArray is released even when construction throws.
        if (layoutRes == 0) {
            throw new RuntimeException("YXReplyPanelLayout rpl_layout can't be 0!");
        }
    }

    public View getBarLayout() {
        ensureInflated();
        return barLayout;
    }

    public ViewGroup getBottomLayout() {
        ensureInflated();
        return bottomLayout;
    }

    private void ensureInflated() {
        // barLayout doubles as the inflated flag. Both children are added together, so
        // bottomLayout is non-null whenever barLayout is.
        if (barLayout == null) {
            // Passing this as root with attachToRoot false gives the bar layout params from this
            // layout; it is then added explicitly below.
            barLayout = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
            bottomLayout = new FrameLayout(getContext());

            addView(barLayout);
            // Starts at height 0 and hidden; onMeasure supplies the real height later.
            addView(bottomLayout, LayoutParams.MATCH_PARENT, 0);
            bottomLayout.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ensureInflated();
        // Needs a View parent. The parent reports height 0 before its first layout, and such
        // readings are skipped.
        View parent = (View) getParent();
        final int height = parent.getHeight();
        if (height != 0) {
            heights.add(height);
        }

        Log.d("YXKeepBottomLayout", "onMeasure:" + heights);

        // the spread of observed parent heights is taken as the soft keyboard height
        int heightDiff = computeHeightDiff();
        // Example: parent heights 1800 and 1000 give 800, which is applied only if bottomLayout is
        // visible and not already 800 tall.
        if (heightDiff != 0) {
            if (bottomLayout.getVisibility() != GONE) {
                if (bottomLayout.getLayoutParams().height != heightDiff) {
                    heightUpdater.setHeight(heightDiff);
                    // Posted instead of set here, because changing layout params inside onMeasure
                    // would request a new layout in the middle of the current pass.
                    post(heightUpdater);
                }
            }

        }
    }

    private int computeHeightDiff() {
        // With fewer than two readings there is no spread, and 0 tells the caller to resize
        // nothing.
        if (heights.size() < 2) {
            return 0;
        }

        int maxH = Integer.MIN_VALUE;
        int minH = Integer.MAX_VALUE;

        for (Integer height : heights) {
            maxH = Math.max(height, maxH);
            minH = Math.min(height, minH);
        }

        return maxH - minH;
    }

    public void show() {
        setVisibility(VISIBLE);
        visible = true;
    }

    public void hide() {
        // Hides the whole layout, bar included; bottomLayout keeps its own visibility.
        setVisibility(GONE);
        visible = false;
    }

    public boolean isPanelShown() {
        return visible;
    }


    /**
     * Applies the height after the measure pass and skips setLayoutParams when the value already
     * matches, avoiding an extra relayout.
     */
    private class HeightUpdater implements Runnable {

        private int height;

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                bottomLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
