/*
 * Switches a container between content, progress, empty and retry states. The constructor inflates
 * the subclass's status layout into the container and then finds the progress, empty and retry
 * views by id anywhere in the container, so each show method checks every view for null. Each show
 * method makes at most one status view visible and hides the others. The content view is hidden or
 * restored only when hideContent was set, and only then is the visibility listener told.
 * Subclasses supply the layout through their Builder and map error codes to string resources.
 */
package im.yixin.family.ui.common.status;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;

public abstract class StatusController {

    private View contentView;
    private View emptyView;
    private View progressView;
    private View retryView;

    private boolean hideContent;
    private VisibilityListener listener;
    private int mode;

    /**
     * Inflation with attach true must come before the lookups, because the views being found come
     * from that layout.
     */
    protected StatusController(Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(builder.container.getContext());
        inflater.inflate(builder.layoutRes, builder.container, true);
        this.contentView = builder.contentView;
        this.progressView = builder.container.findViewById(R.id.progress_bar);
        this.emptyView = builder.container.findViewById(R.id.empty);
        this.retryView = builder.container.findViewById(R.id.retry);
        this.hideContent = builder.hideContent;
        this.listener = builder.listener;
        this.mode = builder.mode;
    }

    /**
     * The given listener is set on the retry view, so tapping it runs the caller's retry; a
     * resource id of 0 from getErrorRes keeps the retry view's current text.
     */
    public void showError(Integer errorCode, View.OnClickListener listener) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (hideContent && contentView != null) {
            contentView.setVisibility(View.GONE);
            if (this.listener != null) {
                this.listener.onVisibilityChanged(contentView.getVisibility());
            }
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(listener);
            int resId = getErrorRes(retryView.getContext(), errorCode);
            if (resId != 0) {
                setViewText(retryView, resId);
            }
        }
    }

    /**
     * Sets text on a TextView directly or, for a ViewGroup, only on its first child if that child
     * is a TextView; any other view is left unchanged.
     */
    private void setViewText(View view, int resId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() > 0) {
                View child = vg.getChildAt(0);
                if (child instanceof TextView) {
                    ((TextView) child).setText(resId);
                }
            }
        }
    }

    public void showProgress() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (hideContent && contentView != null) {
            contentView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onVisibilityChanged(contentView.getVisibility());
            }
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }

    /**
     * With show false this hides every status view and brings the content back, so it is the call
     * that returns the container to its normal content.
     */
    public void showEmpty(boolean show) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (hideContent && contentView != null) {
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            // re-layout the content once it is shown again
            if (!show) {
                // The layout request is queued on the view and runs after this method returns,
                // once the visibility change has taken effect.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.requestLayout();
                    }
                });
            }
            if (listener != null) {
                listener.onVisibilityChanged(contentView.getVisibility());
            }
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showEmpty(true), but can also replace the empty view's text; resId 0 keeps the
     * current text.
     */
    public void showEmptyText(@StringRes int resId) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (resId != 0) {
                setViewText(emptyView, resId);
            }
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (hideContent && contentView != null) {
            contentView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onVisibilityChanged(contentView.getVisibility());
            }
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the string resource for an error code, or 0 to leave the retry text as it is.
     */
    public abstract int getErrorRes(Context context, Integer errorCode);

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public abstract static class Builder {
        ViewGroup container;
        int layoutRes;
        View contentView;

        boolean hideContent;
        VisibilityListener listener;

        int mode;

        /**
         * getLayoutRes is called from this base constructor before any subclass fields are set, so
         * subclasses must return a value that does not depend on their own fields.
         */
        public Builder(ViewGroup container) {
            this.container = container;
            layoutRes = getLayoutRes();
        }

        protected abstract int getLayoutRes();

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setHideContent(boolean hideContent) {
            this.hideContent = hideContent;
            return this;
        }

        public abstract StatusController build();
    }
}
