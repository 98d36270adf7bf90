/*
 * Custom toolbar that inflates its own layout with a status bar spacer, a title, left and right
 * text buttons, an up indicator, an unread dot, and a background with a divider line. Construction
 * inflates it and sizes the spacer to the status bar height on KitKat and later, hiding it on
 * earlier versions; getActionBarHeight adds that same height to the bar height so callers can
 * reserve matching space. Clicks on the up indicator go through one routing listener that prefers
 * a custom listener and otherwise presses back on the host activity. Most setters null-check their
 * target view and then update it.
 */
package im.yixin.family.ui.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.ui.common.status.StatusBarHelper;

public class YXFCompactToolbar extends RelativeLayout {

    private View compactBackground;
    private View statusBarBackground;
    private View toolbarBackground;
    private CharSequence title;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView titleTextView;
    private View statusBar;
    private RelativeLayout toolbarLayout;
    private View line;
    private View upIndicator;
    private View unreadIndicator;
    /**
     * The custom listener is read on each click, so setting or clearing it later takes effect
     * without re-registering; null falls back to back navigation.
     */
    private View.OnClickListener upIndicatorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customUpIndicatorListener != null) {
                customUpIndicatorListener.onClick(v);
            } else {
                backClickListener.onClick(v);
            }
        }
    };
    private OnClickListener customUpIndicatorListener;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = YXFCompactToolbar.this.getContext();
            // Back is pressed only when the view's context is an AppCompatActivity; with any other
            // context the click does nothing.
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).onBackPressed();
            }
        }
    };

    public YXFCompactToolbar(Context context) {
        super(context);
        initViews();
    }

    public YXFCompactToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YXFCompactToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YXFCompactToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Every constructor ends here; inflating with this as root attaches the layout's views as
        // children, so the lookups below find them.
        inflate(getContext(), R.layout.yxf_widget_compact_toolbar, this);
        compactBackground = findViewById(R.id.compact_toolbar_bg);
        statusBarBackground = findViewById(R.id.compact_toolbar_bg_status_bar);
        toolbarBackground = findViewById(R.id.compact_toolbar_bg_toolbar_layout);
        line = findViewById(R.id.compact_toolbar_line);
        titleTextView = (TextView) findViewById(R.id.compact_toolbar_title);
        // Caps the title at screen width minus 230dp; for example, on a 1080px screen at density
        // 3, 230dp is 690px, leaving 390px for the title.
        titleTextView.setMaxWidth(DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp(230.0F));
        leftTextView = (TextView) findViewById(R.id.compact_toolbar_left);
        rightTextView = (TextView) findViewById(R.id.compact_toolbar_right);
        statusBar = findViewById(R.id.compact_toolbar_status_bar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.compact_toolbar_layout);
        upIndicator = findViewById(R.id.compact_toolbar_up_indicator);
        upIndicator.setOnClickListener(upIndicatorListener);
        unreadIndicator = findViewById(R.id.unread_indicator);
        updateStatusBar();
    }

    private void updateStatusBar() {
        if (null == statusBar) {
            return;
        }

        // Below KitKat both the spacer and its background are GONE and take no space; otherwise
        // both are resized to the status bar height.
        if (isBelowKitKat()) {
            statusBar.setVisibility(GONE);
            statusBarBackground.setVisibility(View.GONE);
        } else {
            final int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
            setViewHeight(statusBar, statusBarHeight);
            setViewHeight(statusBarBackground, statusBarHeight);
            // The spacer keeps its height either way; INVISIBLE only stops it drawing when tinting
            // is supported, while VISIBLE shows it otherwise.
            if (StatusBarHelper.isTintSupported()) {
                statusBar.setVisibility(INVISIBLE);
            } else {
                statusBar.setVisibility(VISIBLE);
            }
        }
    }

    private void setViewHeight(View view, int statusBarHeight) {
        // Relies on the view already having layout params, which it gets from being inflated into
        // this layout.
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Fades the background and the divider line together, for example 0 for a fully transparent
     * bar and 1 for an opaque one.
     */
    public void setBackgroundAlpha(float alpha) {
        if (compactBackground != null) {
            compactBackground.setAlpha(alpha);
        }

        if (line != null) {
            line.setAlpha(alpha);
        }
    }

    public void setTitle(CharSequence title) {
        // Stored even when the view is missing, so getTitle returns the last value set.
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public void setLeftText(CharSequence text) {
        if (leftTextView != null) {
            leftTextView.setText(text);
            // Null or empty text hides the view with GONE so it takes no space.
            leftTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    public void setHomeAsUpIndicator(boolean show) {
        // No null check is needed because initViews already dereferences upIndicator, so it is
        // non-null once construction has succeeded.
        upIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightText(CharSequence text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
            rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    public void setUnreadIndicator(boolean showIndicator) {
        if (unreadIndicator != null) {
            unreadIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener clickListener) {
        if (titleTextView != null) {
            titleTextView.setOnClickListener(clickListener);
        }
    }

    private static boolean isBelowKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static int getActionBarHeight(Context context) {
        int height = (int) context.getResources().getDimension(R.dimen.top_action_bar_height);
        // Matches updateStatusBar: from KitKat on the spacer adds the status bar height, so, for
        // example, a 48dp bar with a 24dp status bar gives the pixel value of 72dp.
        if (!isBelowKitKat()) {
            height += DensityUtil.getStatusBarHeight(context);
        }
        return height;
    }

    public void setOnRightClickListener(View.OnClickListener clickListener) {
        if (rightTextView != null) {
            rightTextView.setOnClickListener(clickListener);
        }
    }

    public void setOnLeftClickListener(View.OnClickListener clickListener) {
        if (leftTextView != null) {
            leftTextView.setOnClickListener(clickListener);
        }
    }

    public void setTitleBackground(Drawable drawable) {
        if (titleTextView != null) {
            ViewCompat.setBackground(titleTextView, drawable);
        }
    }

    protected View getCompactBackground() {
        return compactBackground;
    }

    public View getLine() {
        return line;
    }

    protected TextView getLeftTextView() {
        return leftTextView;
    }

    protected TextView getRightTextView() {
        return rightTextView;
    }

    protected TextView getTitleTextView() {
        return titleTextView;
    }

    protected View getStatusBar() {
        return statusBar;
    }

    public RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    public View getUpIndicator() {
        return upIndicator;
    }

    /**
     * Only the right text view gets this styling, which replaces its background, padding and right
     * margin.
     */
    public void styleRightTextButton() {
        styleAsTextButton(getRightTextView());
    }

    private static void styleAsTextButton(View view) {
        if (view != null) {
            ViewCompat.setBackground(view, ContextCompat.getDrawable(view.getContext(), R.drawable.timeline_selector_toolbar_text_bg));
            int i = DensityUtil.dp(6.0F);
            int j = DensityUtil.dp(4.0F);
            // Uses 6dp horizontal and 4dp vertical padding plus an 8dp right margin; the cast
            // below requires the view's layout params to support margins.
            view.setPadding(i, j, i, j);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dp(8.0F);
            view.setLayoutParams(layoutParams);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        setHomeAsUpIndicator(show);
    }

    public void setOnUpIndicatorClickListener(OnClickListener clickListener) {
        // Null clears the custom handler and restores back navigation; the listener registered on
        // the indicator stays the same.
        this.customUpIndicatorListener = clickListener;
    }

    public void setToolbarVisibility(int visibility) {
        // Hides or shows the toolbar row and its separate background together; the status bar
        // spacer is left as it is.
        getToolbarLayout().setVisibility(visibility);
        toolbarBackground.setVisibility(visibility);
    }

    public OnClickListener getUpIndicatorListener() {
        // Returns the routing listener, so calling it behaves the same as tapping the indicator.
        return upIndicatorListener;
    }
}
