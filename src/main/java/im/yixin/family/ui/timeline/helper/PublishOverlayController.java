/*
 * Adds a publish menu overlay to an activity's content view and turns taps on it into open, close
 * and option-pick actions. The overlay is inflated only once; its views are handed to a
 * PublishAnimHelper and reset to the closed state, and every later action first makes sure the
 * overlay exists. An opened flag tracks the menu and changes only when no transition is running,
 * so calls and taps made during an animation are dropped. Three enable flags together decide
 * whether the whole overlay is shown. The caller's option listeners run after the menu has been
 * reset.
 */
package im.yixin.family.ui.timeline.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.timeline.widget.PublishAnimView;
import im.yixin.stat.StatTracker;

public class PublishOverlayController implements OnClickListener
{

    /**
     * Created with the controller; it holds all the visual state of the menu.
     */
    private PublishAnimHelper animHelper = new PublishAnimHelper();

    private View overlayView;
    private OnClickListener videoListener;
    private OnClickListener photoListener;
    private OnClickListener movieListener;
    private Activity activity;
    /**
     * True from an accepted open until a close or pick is accepted. closeIfOpened reads it.
     */
    private boolean opened;

    /**
     * The overlay is visible only while all three flags are true, and each setter recomputes this.
     */
    private boolean showEnabled = true;
    private boolean tabEnabled = true;
    private boolean buttonEnabled = true;

    public PublishOverlayController(Activity activity)
    {
        this.activity = activity;

        ensureOverlay();
    }

    private void ensureOverlay()
    {
        if (overlayView != null)
        {
            return;
        }

        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated against the content frame for its layout params, then added as that frame's
        // last child so it draws above the existing content.
        overlayView = LayoutInflater.from(activity).inflate(R.layout.timeline_publish_overlay, parent, false);
        parent.addView(overlayView);

        bindViews();
    }

    private void bindViews()
    {
        // @formatter:off
        final View photoBtn         = overlayView.findViewById(R.id.timeline_publish_photo);
        final View videoBtn         = overlayView.findViewById(R.id.timeline_publish_video);
        final View movieBtn         = overlayView.findViewById(R.id.timeline_publish_movie);
        final View bgView           = overlayView.findViewById(R.id.timeline_publish_bg);
        final View openView         = overlayView.findViewById(R.id.timeline_publish_overlay_open);
        final View closeView        = overlayView.findViewById(R.id.timeline_publish_overlay_close);
        final View animLayout       = overlayView.findViewById(R.id.timeline_publish_anim_layout);
        final PublishAnimView anim  = (PublishAnimView) overlayView.findViewById(R.id.timeline_publish_anim);
        // @formatter:on

        animHelper.setPhotoView(photoBtn);
        animHelper.setVideoView(videoBtn);
        animHelper.setMovieView(movieBtn);
        animHelper.setBgView(bgView);
        animHelper.setOpenView(openView);
        animHelper.setCloseView(closeView);
        animHelper.setAnimLayout(animLayout);
        animHelper.bindAnimView(anim);

        // The close button gets no listener here; a tap on the background is what closes the menu.
        photoBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        movieBtn.setOnClickListener(this);
        bgView.setOnClickListener(this);
        openView.setOnClickListener(this);

        // Starts closed, with only the open button showing.
        animHelper.reset();
    }

    public void setVideoListener(OnClickListener videoListener)
    {
        this.videoListener = videoListener;
    }

    public void setPhotoListener(OnClickListener photoListener)
    {
        this.photoListener = photoListener;
    }

    public void setMovieListener(OnClickListener movieListener)
    {
        this.movieListener = movieListener;
    }

    public void open()
    {
        ensureOverlay();

        // Ignored while a transition runs, so opened stays false if the show never starts.
        if (!animHelper.isAnimating())
        {
            animHelper.show();

            opened = true;
        }
    }

    public void resetAfterPick()
    {
        // Resets at once instead of animating, so the menu is gone before the picked option's
        // listener runs.
        if (beginClose())
        {
            animHelper.reset();
        }
    }

    public void close()
    {
        if (beginClose())
        {
            animHelper.hide();
        }
    }

    public void setShowEnabled(boolean enable)
    {
        showEnabled = enable;
        refreshVisibility();
    }

    public void setTabEnabled(boolean enable)
    {
        tabEnabled = enable;
        refreshVisibility();
    }

    public void setButtonEnabled(boolean enable)
    {
        buttonEnabled = enable;
        refreshVisibility();
    }

    public void setOverlayAlpha(float alpha)
    {
        overlayView.setAlpha(alpha);
    }

    /**
     * Returns true whenever the menu counts as open, even if close is refused because a transition
     * is running.
     */
    public boolean closeIfOpened()
    {
        if (isOpened())
        {
            close();

            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean beginClose()
    {
        ensureOverlay();

        // Clears opened only when the close will actually run, so a refused close leaves the flag
        // true.
        boolean canAction = !animHelper.isAnimating();

        if (canAction)
        {
            opened = false;
        }

        return canAction;
    }

    private boolean isOpened()
    {
        return opened;
    }

    @Override
    public void onClick(View v)
    {
        // Fully transparent views are skipped. During a show the options are visible but still at
        // alpha 0 until their delayed fade starts, so a tap on them in that time does nothing.
        if (animHelper.isAnimating() || v.getAlpha() == 0)
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.timeline_publish_bg:
                close();
                break;
            case R.id.timeline_publish_overlay_open:
                StatTracker.track("ClickRecord", "Post");

                open();
                break;
            case R.id.timeline_publish_video:
                // The early return above means no transition is running here, so the reset always
                // happens before the listener is called.
                resetAfterPick();

                if (videoListener != null)
                {
                    videoListener.onClick(v);
                }
                break;
            case R.id.timeline_publish_photo:
                resetAfterPick();

                if (photoListener != null)
                {
                    photoListener.onClick(v);
                }
                break;
            case R.id.timeline_publish_movie:
                resetAfterPick();

                if (movieListener != null)
                {
                    movieListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    private void refreshVisibility()
    {
        boolean realShow = showEnabled && tabEnabled && buttonEnabled;

        overlayView.setVisibility(realShow ? View.VISIBLE : View.GONE);
    }
}
