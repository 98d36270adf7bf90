/*
 * Adds three inflated views to the compact toolbar's layout: a clickable background, a dropdown
 * arrow and a decoration, with the background and decoration hidden at first. showDropdown and
 * hideDropdown rotate the arrow between 0 and 180 degrees and show or hide the other two together.
 * setTopOffset moves the whole toolbar down, disables the title away from rest, and fades the
 * status bar as the offset grows.
 */
package im.yixin.family.ui.timeline.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;

/**
 * 时间线页面标题栏.
 */
public class TimelineToolbar extends YXFCompactToolbar {

    private View toolbarBackground;
    private View dropdownArrow;
    private View dropdownDecor;

    public TimelineToolbar(Context context) {
        super(context);
        initViews();
    }

    public TimelineToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimelineToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public TimelineToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflated against the parent for layout params but not attached, then added explicitly;
        // being clickable, it consumes touches that land on it while visible.
        toolbarBackground = LayoutInflater.from(getContext()).inflate(R.layout.timeline_widget_toolbar_bg,
                getToolbarLayout(), false);
        toolbarBackground.setVisibility(GONE);
        toolbarBackground.setClickable(true);
        getToolbarLayout().addView(toolbarBackground);
        // The background was added after the title, so the title and its hit area are raised above
        // it again.
        bringTitleToFront();

        dropdownArrow = LayoutInflater.from(getContext()).inflate(R.layout.timeline_widget_toolbar_dropdown,
                getToolbarLayout(), false);
        // The arrow and decor are added after the title was raised, so they draw above it.
        getToolbarLayout().addView(dropdownArrow);
        dropdownDecor = LayoutInflater.from(getContext()).inflate(R.layout.timeline_widget_toolbar_dropdown_decor,
                getToolbarLayout(), false);
        getToolbarLayout().addView(dropdownDecor);
        dropdownDecor.setVisibility(GONE);
        // White with alpha 0xF5, slightly see-through.
        getCompactBackground().setBackgroundColor(0xF5FFFFFF);
    }

    private void bringTitleToFront() {
        getTitleTextView().bringToFront();
        findViewById(R.id.compact_toolbar_title_hitarea).bringToFront();
    }

    public void showDropdown() {
        // The pivot comes from the measured size, so it sits at the arrow's centre only after
        // layout; before that it is at the corner.
        dropdownArrow.setPivotX((dropdownArrow.getMeasuredWidth()) >> 1);
        dropdownArrow.setPivotY((dropdownArrow.getMeasuredHeight()) >> 1);
        ObjectAnimator.ofFloat(dropdownArrow, "rotation", 0, 180).start();
        toolbarBackground.setVisibility(VISIBLE);
        dropdownDecor.setVisibility(VISIBLE);
    }

    public void hideDropdown() {
        dropdownArrow.setPivotX((dropdownArrow.getMeasuredWidth()) >> 1);
        dropdownArrow.setPivotY((dropdownArrow.getMeasuredHeight()) >> 1);
        ObjectAnimator.ofFloat(dropdownArrow, "rotation", 180, 0).start();
        toolbarBackground.setVisibility(GONE);
        dropdownDecor.setVisibility(GONE);
    }

    public void setTopOffset(int topOffset) {
        // Taps on the title work only when the toolbar sits at offset 0.
        getTitleTextView().setEnabled(topOffset == 0);
        setTranslationY(topOffset);
        // The status bar is fully faded at half the toolbar height; with a 100 px toolbar an
        // offset of 25 gives 0.5 and alpha 0.5, and 50 or more clamps to 1 and alpha 0.
        float offset = topOffset * 1.0f / getMeasuredHeight() * 2;
        if(offset > 1) {
            offset = 1;
        }
        if(getStatusBar().getVisibility() == VISIBLE) {
            getStatusBar().setAlpha(1 - offset);
        }
    }
}
