package im.yixin.family.ui.base.ptr;

import android.view.View;

/**
 * The view a SuperSwipeRefreshLayout shows above (header) or below (footer) its list.
 */
public interface PtrLoadingView {

    /**
     * The header or footer is shown this many pixels; 0 means hidden.
     */
    void onPull(float distance);

    void startLoading();

    void stopLoading();

    View getView();
}
