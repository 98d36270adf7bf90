/*
 * Sets up toolbars and status bar behaviour for activities. The setup methods give a toolbar a
 * back icon that cancels and finishes the activity, plus a centred title TextView. That view is
 * created on first use and found again by id afterwards. The scroll helpers turn a RecyclerView's
 * first-item offset into an alpha from 0 to 1, which is applied to a YXFCompactToolbar background
 * as the list scrolls. The other methods set window flags or register KeyboardHeightAdjuster,
 * depending on the API level.
 */
package im.yixin.family.ui.common.status;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import im.yixin.app.AppDelegate;
import im.yixin.family.R;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.family.ui.timeline.helper.KeyboardHeightAdjuster;

public class ToolbarHelper {

    /**
     * Resolves the string resource and delegates; this variant uses the black back icon and black
     * title text.
     */
    public static void setupDarkToolbar(final Activity activity, Toolbar toolbar, int titleRes) {
        setupDarkToolbar(activity, toolbar, activity.getString(titleRes));
    }

    public static void setupDarkToolbar(final Activity activity, Toolbar toolbar, CharSequence title) {
        toolbar.setNavigationIcon(R.drawable.black_back_icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation reports RESULT_CANCELED to a caller that started this activity
                // for a result.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        setTitle(toolbar, title);
    }

    public static void setupLightToolbar(final Activity activity, Toolbar toolbar, int titleRes) {
        setupLightToolbar(activity, toolbar, activity.getString(titleRes));
    }

    /**
     * Same as the dark variant, but with the white icon and white title text.
     */
    public static void setupLightToolbar(final Activity activity, Toolbar toolbar, CharSequence title) {
        toolbar.setNavigationIcon(R.drawable.white_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        setWhiteTitle(toolbar, title);
    }

    /**
     * Resolves the string through the application context, so no activity is needed.
     */
    public static void setTitle(Toolbar toolbar, int titleRes) {
        setTitle(toolbar, AppDelegate.getAppContext().getString(titleRes));
    }

    public static void setTitle(Toolbar toolbar, CharSequence title) {
        setTitleWithColor(toolbar, title, R.color.black);
    }

    public static void setWhiteTitle(Toolbar toolbar, CharSequence title) {
        setTitleWithColor(toolbar, title, R.color.white);
    }

    /**
     * A null toolbar is ignored. The title view is looked up by R.id.tool_bar_center_title, so
     * repeated calls reuse one view instead of adding another.
     */
    public static void setTitleWithColor(Toolbar toolbar, CharSequence title, int colorId) {
        if (toolbar == null) {
            return;
        }
        TextView textView = (TextView) toolbar.findViewById(R.id.tool_bar_center_title);
        Context context = toolbar.getContext();
        if (textView == null) {
            textView = new TextView(context);
            textView.setId(R.id.tool_bar_center_title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // A long title is held to one line at most 16 ems wide and ends with an ellipsis.
            textView.setMaxEms(16);

            Toolbar.LayoutParams tp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Horizontal centre gravity in Toolbar.LayoutParams puts the title in the middle of
            // the bar.
            tp.gravity = Gravity.CENTER_HORIZONTAL;

            toolbar.addView(textView, tp);
        }

        textView.setText(title);
        // colorId is a color resource id, resolved against the toolbar's context.
        textView.setTextColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * Unlike setTitleWithColor, this never creates the view and does nothing if no title view has
     * been added yet.
     */
    public static void updateTitle(Toolbar toolbar, CharSequence title) {
        if (toolbar != null) {
            TextView textView = (TextView) toolbar.findViewById(R.id.tool_bar_center_title);
            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    /**
     * The translucent status flag is set only on API 19 exactly; the return value tells whether it
     * was set.
     */
    public static boolean enableTranslucentStatus(Activity activity) {
        boolean enabled = false;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            enabled = true;
        }
        return enabled;
    }

    /**
     * On API 21+ this adds only SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN to the existing flags, letting
     * content draw under the status bar; the return value tells whether it was applied.
     */
    public static boolean enableLightStatusBar(Activity activity) {
        boolean enabled = false;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21) {
            int statusBarStyle = activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            activity.getWindow().getDecorView().setSystemUiVisibility(statusBarStyle);
            enabled = true;
        }
        return enabled;
    }

    /**
     * Registers KeyboardHeightAdjuster on API 19 and above; clearStatusBarTint makes the matching
     * unregister call.
     */
    public static void applyStatusBarTint(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KeyboardHeightAdjuster.register(activity);
        }
    }

    public static void clearStatusBarTint(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KeyboardHeightAdjuster.unregister(activity);
        }
    }

    public static void bindScrollAlpha(final YXFCompactToolbar toolbar, RecyclerView recyclerView) {
        // The height is read once at bind time and reused for every scroll event.
        final int actionBarHeight = YXFCompactToolbar.getActionBarHeight(toolbar.getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputed on each scroll callback, so the background fades in over the first
                // action-bar height of scrolling.
                float alpha = getScrollAlpha(recyclerView, actionBarHeight);
                toolbar.setBackgroundAlpha(alpha);
            }
        });
    }

    /**
     * Returns Integer.MAX_VALUE when the layout manager is not linear or no item is visible;
     * otherwise it returns the last visible adapter position.
     */
    public static int getLastVisibleItem(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return Integer.MAX_VALUE;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() == RecyclerView.NO_POSITION) {
            return Integer.MAX_VALUE;
        }
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * Gives 0 without a linear layout manager or a visible item, the first child's distance above
     * the top while item 0 is visible, and 9999 once item 0 has scrolled out, so computeAlpha
     * reaches 1 for any bar shorter than 9999 px.
     */
    public static float getScrollOffset(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0.0f;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return 0.0f;
        }
        if (firstVisibleItemPosition == 0) {
            // The child's top goes negative as it scrolls up, so abs turns it into a positive
            // distance.
            return Math.abs(layoutManager.getChildAt(0).getTop());
        } else {
            return 9999.0f;
        }
    }

    public static float getScrollAlpha(RecyclerView recyclerView, int actionBarHeight) {
        float firstItemOffset = ToolbarHelper.getScrollOffset(recyclerView);
        return ToolbarHelper.computeAlpha(firstItemOffset, actionBarHeight);
    }

    /**
     * A linear ratio capped at 1; for example, 84 px scrolled with a 168 px bar gives 0.5, and 200
     * px gives 1.
     */
    public static float computeAlpha(float distance, int actionBarHeight) {
        float alpha = distance * 1.0f / actionBarHeight;
        return alpha > 1.0f ? 1.0f : alpha;
    }
}
