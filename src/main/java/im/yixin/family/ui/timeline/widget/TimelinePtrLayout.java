/*
 * Extends YXFPtrLayout with a footer loading view that ignores pull, start and stop events, and
 * passes null to the parent constructor.
 */
package im.yixin.family.ui.timeline.widget;

import android.content.Context;
import android.view.View;

import im.yixin.family.ui.base.ptr.PtrLoadingView;
import im.yixin.family.ui.base.ptr.impl.LoadingLayout;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;

public class TimelinePtrLayout extends YXFPtrLayout {

    /**
     * Footer loading view that ignores pull, start and stop events.
     */
    private static class TimelineLoadingLayout extends LoadingLayout implements PtrLoadingView {

        public TimelineLoadingLayout(Context context) {
            super(context);
        }

        @Override
        public void onPull(float percent) {

        }

        @Override
        public void startLoading() {

        }

        @Override
        public void stopLoading() {

        }

        @Override
        public View getView() {
            // The layout itself is the view that gets added as the footer.
            return this;
        }
    }

    @Override
    protected PtrLoadingView createFooterLoadingView() {
        // A new footer instance is made on each call.
        return new TimelineLoadingLayout(getContext());
    }

    /**
     * Passes null straight to the YXFPtrLayout constructor.
     */
    protected TimelinePtrLayout() {
        super(null);
    }
}
