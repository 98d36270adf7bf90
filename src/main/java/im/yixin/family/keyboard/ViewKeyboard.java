/*
 * Keyboard page whose content is a view inflated into a container on first show. Activation and
 * deactivation post runnables on the container that set the visibility of both the container and
 * the view. Showing waits 200 ms, hiding runs on the next pass of the message loop, and each call
 * first cancels any pending show or hide, so only the latest request takes effect.
 */
package im.yixin.family.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewKeyboard extends KeyboardPage {
    protected ViewGroup container;

    private View view;

    public ViewKeyboard(ViewGroup container) {
        this.container = container;
    }

    @Override
    protected void onShow() {
        view = createView(LayoutInflater.from(container.getContext()), container);
        if (view.getLayoutParams() != null) {
            container.addView(view);
        } else {
            // The -1, -1 values are MATCH_PARENT width and height, used when the created view
            // carries no layout params of its own.
            container.addView(view, -1, -1);
        }
    }


    @Override
    public void onActivate() {
        // Before show() there is no view and the runnables would dereference a null view, so
        // nothing is posted.
        if (isShown()) {
            container.removeCallbacks(showRunnable);
            container.removeCallbacks(hideRunnable);
            container.postDelayed(showRunnable, 200);
        }
    }

    @Override
    public void onDeactivate() {
        if (isShown()) {
            container.removeCallbacks(showRunnable);
            container.removeCallbacks(hideRunnable);
            container.post(hideRunnable);
        }
    }

    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup container);

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            container.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            container.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    };
}
