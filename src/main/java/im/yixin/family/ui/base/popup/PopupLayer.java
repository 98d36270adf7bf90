/*
 * Shows a view over an activity's content by wrapping it in a full-size FrameLayout, added to a
 * given container or to the activity's content view, optionally over a backdrop view. Placement is
 * set through margins and gravity on the content's FrameLayout params. show and hide check a
 * showing flag, so repeated calls do nothing.
 */
package im.yixin.family.ui.base.popup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class PopupLayer {
    private FrameLayout wrapper;
    private View content;
    private View extraView;
    /**
     * One params object, already set on the content, is reused for every placement.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean showing = false;
    final private  int gravity;
    private Animation animation;

    public PopupLayer(View content, int gravity) {
        this.content = content;
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(layoutParams);
        this.gravity=gravity;
    }

    public void setBackdrop(@NonNull View v) {
        this.extraView = v;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(Activity activity,ViewGroup container, int leftMargin, int topMargin, int gravity) {
        if (!showing) {
            showing = true;
            // A null container falls back to the activity's content view.
            ViewGroup parent = container == null ? (ViewGroup) activity.findViewById(android.R.id.content) : container;
            wrapper = new FrameLayout(activity);
            if(extraView != null){
                // The backdrop is added first so the content draws over it.
                wrapper.addView(extraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            wrapper.addView(content);
            parent.addView(wrapper, FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            updatePosition(leftMargin, topMargin, gravity);
            if (animation != null) {
                content.startAnimation(animation);
            }
        }
    }

    public void hide() {
        if (showing) {
            ViewGroup parent = (ViewGroup) wrapper.getParent();
            parent.removeView(wrapper);
            // Emptying the wrapper detaches the content and backdrop, so a later show can add them
            // to a fresh wrapper.
            wrapper.removeAllViews();
            wrapper=null;
        }
        showing = false;
    }

    public void release(){
        hide();
        this.content = null;
        this.extraView = null;
        this.animation = null;
        this.layoutParams = null;
    }
    public View getWrapper() {
        return wrapper;
    }

    public void setAnimation(Context context, @AnimRes int animationRes) {
        animation = AnimationUtils.loadAnimation(context, animationRes);
    }

    public void updatePosition(int leftMargin, int topMargin,int calculatedGravity) {
        // Only the horizontal bits choose a margin: LEFT or CENTER_HORIZONTAL set leftMargin,
        // RIGHT puts the same value in rightMargin, and any other value sets only the top margin.
        switch (calculatedGravity&Gravity.HORIZONTAL_GRAVITY_MASK){
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.LEFT:
                layoutParams.leftMargin=leftMargin;
                break;
            case Gravity.RIGHT:
                layoutParams.rightMargin=leftMargin;
                break;
            default:
                break;

        }

        layoutParams.topMargin=topMargin;
        layoutParams.gravity=gravity;

        content.setLayoutParams(layoutParams);
    }

}
