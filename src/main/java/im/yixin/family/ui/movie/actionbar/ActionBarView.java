/*
 * Wraps an inflated action-bar view, looking up its left action, title and right action text views
 * once at construction and exposing calls that set their text, visibility, click listeners and
 * enabled state. Every setter checks its cached view for null first, so a layout lacking one of
 * the ids silently ignores calls aimed at that view.
 */
package im.yixin.family.ui.movie.actionbar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;

public class ActionBarView {

    private Context context;
    
    private View view;
    private TextView leftAction;
    private TextView title;
    private TextView rightAction;

    public ActionBarView(Context context, View view) {
        this.context = context;
        this.view = view;
        // The lookups must run here, before any setter is used, because the setters act on the
        // cached fields rather than searching the view each time.
        findViews();
    }

    private void findViews() {
        leftAction = (TextView) view.findViewById(R.id.left_action);
        title = (TextView) view.findViewById(R.id.movie_title);
        rightAction = (TextView) view.findViewById(R.id.right_action);
    }

    public void hideLeftAction() {
        if (leftAction != null) {
            // GONE rather than INVISIBLE, so the hidden action takes no space in the bar.
            leftAction.setVisibility(View.GONE);
        }
    }

    public void hideRight() {
        if (rightAction != null) {
            rightAction.setVisibility(View.GONE);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        if (leftAction != null) {
            leftAction.setOnClickListener(listener);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (rightAction != null) {
            rightAction.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    public void setRightText(String text) {
        if (rightAction != null) {
            rightAction.setText(text);
        }
    }

    public void setRightEnabled(boolean enabled) {
        if (rightAction != null) {
            rightAction.setEnabled(enabled);
        }
    }


}
