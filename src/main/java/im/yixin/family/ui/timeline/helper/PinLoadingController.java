/*
 * Drives a small busy indicator that tracks the pull-down gesture of a refresh layout. bindView
 * must run first, since every callback uses the indicator it finds there, and setOffset gives the
 * indicator's resting Y. While the user pulls, onPullDistance moves, shows and rotates it;
 * onRefresh turns on its spin; onPullReleased either leaves it to the refresh or fades it out. The
 * indicator's anim-enabled flag holds the state these callbacks share: off means idle or pulling,
 * and on means a refresh owns the indicator.
 */
package im.yixin.family.ui.timeline.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.ui.base.ptr.SuperSwipeRefreshLayout;
import im.yixin.family.ui.common.widget.YXFBusyIndicatorView;
import im.yixin.family.ui.timeline.widget.PullRefreshController;

public class PinLoadingController implements SuperSwipeRefreshLayout.PullDownListener, ScrollDispatcher.ScrollCallback
{
    private static final int pullLimit = PullRefreshController.TOP_TRIGGER_PX;

    private YXFBusyIndicatorView busyIndicator;
    private AnimatorSet animator;
    private int offset;

    public void bindView(View rootView)
    {
        busyIndicator = (YXFBusyIndicatorView) rootView.findViewById(R.id.timeline_pin_loading);
        busyIndicator.setX(DensityUtil.dp(15f));
        busyIndicator.setVisibility(View.INVISIBLE);
        // Starts idle, hidden and not spinning, so the first onPullDistance treats it as a fresh
        // pull.
        busyIndicator.setAnimEnabled(false);
    }

    @Override
    public void onRefresh()
    {
        busyIndicator.setAnimEnabled(true);
    }

    @Override
    public void onPullDistance(int dy)
    {
        busyIndicator.setVisibility(View.VISIBLE);

        // With no pull in progress and dy 0, it stays laid out but transparent. onPullReleased uses
        // this path to hide it.
        if (!busyIndicator.isAnimEnabled() && dy == 0)
        {
            busyIndicator.setAlpha(0);
        }
        else
        {
            busyIndicator.setAlpha(1);

            // Past the limit the follow rate drops from 1.2 to 0.8, and the two pieces meet at
            // pullLimit. With offset 0 and a limit of 100, dy 150 gives 120 + 50 × 0.8 = 160.
            if (dy < pullLimit)
            {
                busyIndicator.setY((int) (offset + dy * 1.2f));
            }
            else
            {
                busyIndicator.setY((int) (offset + pullLimit * 1.2f + (dy - pullLimit) * 0.8f));
            }
        }

        // Rotation follows the pull only before a refresh starts. At a Y equal to pullLimit it
        // reaches 60 degrees. Because Y includes offset, the start angle is zero only when offset
        // is 0.
        if (!busyIndicator.isAnimEnabled())
        {
            busyIndicator.setStartRotation(60 * busyIndicator.getY() / pullLimit);
        }
    }

    @Override
    public void onPullReleased(boolean triggered, boolean refreshing)
    {
        // A triggered release, or a refresh still running, leaves the spinner to the refresh flow.
        if (triggered || refreshing)
        {
            return;
        }

        if (busyIndicator.isAnimEnabled())
        {
            // Cancels any earlier fade so that two animators don't drive the same properties at
            // once.
            if (animator != null)
            {
                animator.cancel();
                animator = null;
            }

            animator = new AnimatorSet();
            // Slides up by the 12 dp that setOffset adds and fades out over 100 ms. When it ends
            // it clears the spin flag, which returns the controller to the idle path.
            animator
                    .play(ObjectAnimator.ofFloat(busyIndicator, "translationY", busyIndicator.getTranslationY(), offset
                            - DensityUtil.dp(12f)))
                    .with(ObjectAnimator.ofFloat(busyIndicator, "alpha", 1, 0));
            animator.setDuration(100);
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    busyIndicator.setAnimEnabled(false);
                }
            });
            animator.start();
        }
        else
        {
            onPullDistance(0);
        }
    }

    @Override
    public void onPullEnable(boolean enable)
    {

    }

    @Override
    public void onScrollStateChange(int state)
    {

    }

    @Override
    public void onPositionChanged(float ratio, float deltaY, int distance)
    {

    }

    public void setOffset(int offset)
    {
        // Keeps the indicator 12 dp below the given offset. The release animation subtracts the
        // same 12 dp.
        this.offset = DensityUtil.dp(12f) + offset;
    }
}
