/*
 * Plays the open and close transitions of a publish menu over views passed in through the setters
 * and bindAnimView. All of them must be set before show, hide or reset, because none of these
 * methods checks for null. show and hide first force every view to its start alpha and make it
 * visible, then run one AnimatorSet alongside the bound PublishAnimView's own animation. That view
 * reports back through AnimStateListener: after showing, the open button is removed, and after
 * hiding, reset collapses everything to the closed state. isAnimating also comes from that view,
 * so callers can refuse input during a transition.
 */
package im.yixin.family.ui.timeline.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.ui.timeline.widget.PublishAnimView;

public class PublishAnimHelper implements PublishAnimView.AnimStateListener
{
    private PublishAnimView animView;
    private View photoView;
    private View videoView;
    private View movieView;
    private View bgView;
    private View openView;
    private View closeView;
    private View animLayout;

    public void setPhotoView(View view)
    {
        photoView = view;
    }

    public void setVideoView(View view)
    {
        videoView = view;
    }

    public void setMovieView(View view)
    {
        movieView = view;
    }

    public void setBgView(View view)
    {
        bgView = view;
    }

    public void setOpenView(View view)
    {
        openView = view;
    }

    public void setAnimLayout(View view)
    {
        animLayout = view;
    }

    public void setCloseView(View view)
    {
        closeView = view;
    }

    public void bindAnimView(PublishAnimView animView)
    {
        this.animView = animView;
        animView.setAnimCallback(this);
    }

    public boolean isAnimating()
    {
        // Returns false until bindAnimView has run, so a helper with no animated view never blocks
        // callers.
        return animView != null && animView.isAnimating();
    }

    public void show()
    {
        prepareShow();

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator pho = ObjectAnimator.ofFloat(photoView, "alpha", 0, 1);
        // The three option fades wait 300 ms, so they begin only after the layout's 180 ms rise
        // has ended.
        pho.setStartDelay(300);
        ObjectAnimator vio = ObjectAnimator.ofFloat(videoView, "alpha", 0, 1);
        vio.setStartDelay(300);
        ObjectAnimator dy = ObjectAnimator.ofFloat(movieView, "alpha", 0, 1);
        dy.setStartDelay(300);
        // Only the slide sets its own 180 ms duration. The set sets none, so each fade keeps the
        // animator default.
        animatorSet
                .play(ObjectAnimator.ofFloat(
                        animLayout,
                        "translationY",
                        animLayout.getTranslationY(),
                        -DensityUtil
                                .dp(180f))
                        .setDuration(
                                180))
                .with(ObjectAnimator.ofFloat(bgView, "alpha", 0, 1))
                .with(pho)
                .with(vio)
                .with(dy)
                .with(ObjectAnimator.ofFloat(openView, "alpha", 1, 0))
                .with(ObjectAnimator.ofFloat(closeView, "alpha", 0, 1));

        animatorSet.start();

        // Runs separately from the set. Its end, not the set's, triggers onShowFinished.
        animView.startShowAnim();
    }

    public void hide()
    {
        prepareHide();

        AnimatorSet animatorSet = new AnimatorSet();

        // On hide the order is reversed. The options and background fade at once while the layout
        // slides down over 400 ms, and the open and close buttons swap only after 300 ms.
        ObjectAnimator open = ObjectAnimator.ofFloat(openView, "alpha", 0, 1);
        open.setStartDelay(300);
        ObjectAnimator close = ObjectAnimator.ofFloat(closeView, "alpha", 1, 0);
        close.setStartDelay(300);
        animatorSet
                .play(ObjectAnimator
                        .ofFloat(
                                animLayout,
                                "translationY",
                                animLayout.getTranslationY(),
                                0)
                        .setDuration(400))
                .with(ObjectAnimator.ofFloat(bgView, "alpha", 1, 0))
                .with(ObjectAnimator.ofFloat(photoView, "alpha", 1, 0))
                .with(ObjectAnimator.ofFloat(videoView, "alpha", 1, 0))
                .with(ObjectAnimator.ofFloat(movieView, "alpha", 1, 0))
                .with(open)
                .with(close);

        animatorSet.start();

        animView.startHideAnim();
    }

    private void prepareShow()
    {
        // Sets the start alphas before anything is made visible, so the views already match the
        // first frame of the animation when they appear.
        photoView.setAlpha(0);
        videoView.setAlpha(0);
        movieView.setAlpha(0);
        bgView.setAlpha(0);
        openView.setAlpha(1);
        closeView.setAlpha(0);

        photoView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        movieView.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        openView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
    }

    private void prepareHide()
    {
        // Mirror of prepareShow: every view is at its fully shown alpha, and the open button is
        // transparent but visible so it can fade back in.
        photoView.setAlpha(1);
        videoView.setAlpha(1);
        movieView.setAlpha(1);
        bgView.setAlpha(1);
        openView.setAlpha(0);
        closeView.setAlpha(1);

        photoView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        movieView.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        openView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
    }

    public void reset()
    {
        // This is the closed state. The options, background and close button leave the layout as
        // GONE, the open button is fully visible, and the layout is back at zero translation. It
        // is called directly for an instant close and from onHideFinished after an animated one.
        photoView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        bgView.setVisibility(View.GONE);
        openView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        openView.setAlpha(1);
        animLayout.setTranslationY(0);

        animView.resetAnim();
    }

    @Override
    public void onShowFinished()
    {
        // Removed once the show ends, so the open button takes no clicks while the menu is up.
        openView.setVisibility(View.GONE);
    }

    @Override
    public void onHideFinished()
    {
        reset();
    }
}
