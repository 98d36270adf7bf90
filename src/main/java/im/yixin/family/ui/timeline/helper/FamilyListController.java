/*
 * Opens and closes a family picker overlay from the toolbar title. A title click builds the
 * overlay the first time, inside the container. On every open it pushes the toolbar height, the
 * change listener, the current family id and the family list into the overlay, then shows it. A
 * second click hides it. The controller listens to the overlay's visibility changes: it passes
 * each one to an optional outside listener and switches the toolbar dropdown state to match.
 */
package im.yixin.family.ui.timeline.helper;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.timeline.widget.FamilyListOverlay;
import im.yixin.family.ui.timeline.widget.TimelineToolbar;

import java.util.List;

public class FamilyListController implements View.OnClickListener, FamilyListOverlay.OverlayStateListener {
    private TimelineToolbar toolbar;
    private ViewGroup container;
    private List<Common.FamilyInfo> families;
    private String currentFamilyId;
    private FamilyListOverlay overlay;
    private FamilyListOverlay.FamilyChangedListener familyChangedListener;
    private FamilyListOverlay.OverlayStateListener overlayStateListener;

    /**
     * The constructor sets the title click listener at once, so the toolbar passed here must be
     * usable when create is called.
     */
    public static FamilyListController create(TimelineToolbar toolbar, ViewGroup container) {
        return new FamilyListController(toolbar, container);
    }

    private FamilyListController(TimelineToolbar toolbar, ViewGroup container) {
        this.toolbar = toolbar;
        this.container = container;
        bindToolbar();
    }

    private void bindToolbar() {
        toolbar.setOnTitleClickListener(this);
    }

    @Override
    public void onClick(View view) { // toggle overlay
        if (isOverlayShowing()) {
            hideOverlay();
        } else {
            if (families == null) {
            }

            // Height, listener and data are pushed again on every open, so values set while the
            // overlay was closed take effect at the next open.
            ensureOverlay();
            overlay.setTitleHeight(toolbar.getHeight());
            overlay.setFamilyChangedListener(familyChangedListener);
            overlay.setFamilies(currentFamilyId, families);
            overlay.show();
        }
    }

    private void ensureOverlay() {
        if (overlay == null) {
            overlay = new FamilyListOverlay(container.getContext());
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the overlay fills the container in
            // both directions.
            container.addView(overlay, -1, -1);
            // The overlay is added last and would draw over the toolbar. Bringing the toolbar back
            // to the front keeps the title visible above it and lets it take the next click.
            container.bringChildToFront(toolbar);
            overlay.setOverlayStateListener(this);
        }
    }

    private void hideOverlay() {
        overlay.hide();
    }

    /**
     * Returns true only when there was a visible overlay to hide, so a caller can tell whether
     * anything was closed.
     */
    public boolean collapseIfShown() {
        if (isOverlayShowing()) {
            hideOverlay();
            return true;
        }

        return false;
    }

    private boolean isOverlayShowing() {
        return overlay != null && overlay.isVisibleOverlay();
    }

    public void setFamilies(List<Common.FamilyInfo> families) {
        this.families = families;

        // While the overlay is closed the list is only stored; onClick hands it over at the next
        // open.
        if (isOverlayShowing()) {
            overlay.setFamilies(currentFamilyId, families);
        }
    }

    public void setCurrentFamilyId(String currentFamilyId) {
        this.currentFamilyId = currentFamilyId;
    }

    public void setFamilyChangedListener(FamilyListOverlay.FamilyChangedListener familyChangedListener) {
        this.familyChangedListener = familyChangedListener;
    }

    public void setOverlayStateListener(FamilyListOverlay.OverlayStateListener listener) {
        overlayStateListener = listener;
    }

    /**
     * Called by the overlay, because the controller registers itself when it creates the overlay.
     * The outside listener is told first, then the toolbar dropdown follows the new state.
     */
    @Override
    public void onStateChanged(boolean visible) {
        if (overlayStateListener != null) {
            overlayStateListener.onStateChanged(visible);
        }

        if (visible) {
            toolbar.showDropdown();
        } else {    // overlay hidden
            toolbar.hideDropdown();
        }
    }
}
