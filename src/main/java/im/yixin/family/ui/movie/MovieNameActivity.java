/*
 * Edits a movie name of at most 8 characters and returns it to the caller. The incoming name is
 * loaded through the same watcher and length filter as typed text, so leading whitespace is
 * trimmed and the save button tracks whether the trimmed text is empty. Saving from the title bar
 * or the keyboard's done action returns the trimmed text under "name". Going back only hides the
 * keyboard and closes.
 */
package im.yixin.family.ui.movie;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.common.widget.ClearEditText;
import im.yixin.stat.StatTracker;
import im.yixin.util.InputMethodUtil;

public class MovieNameActivity extends MovieBaseActivity {
    private String name;
    private ClearEditText nameEdit;

    public static void start (Activity activity, String name) {
        Intent intent = new Intent(activity, MovieNameActivity.class);
        intent.putExtra("name", name);
        // Uses request code 23; the result's "name" extra holds the trimmed text.
        activity.startActivityForResult(intent, 23);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_movie_name;
    }

    @Override
    protected void initViews() {
        setupSystemUi();
        bindViews();
        setupListeners();
    }

    private void setupSystemUi () {
        name = getIntent().getStringExtra("name");
    }

    private void bindViews () {
        nameEdit = (ClearEditText) findViewById(R.id.movie_name_edit);
    }

    private void setupListeners () {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文本以空白开头时去掉首尾空白，修改文本时暂时移除监听以免递归
                nameEdit.removeTextChangedListener(this);
                String name = s.toString().trim();
                // The field is rewritten only when the text starts with a character up to a space.
                // For example, "  ab" becomes "ab" with the cursor at the end, while "ab " stays
                // in the field and its trimmed "ab" decides the button state.
                if (s.length() > 0 && s.charAt(0) <= ' ') {
                    nameEdit.setText(name);
                    nameEdit.setSelection(TextUtils.isEmpty(name) ? 0 : nameEdit.getText().length());
                }
                nameEdit.addTextChangedListener(this);

                onNameChanged(name);
            }
        });
        nameEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(8)
        });
        // This runs after the watcher and filter are installed. An incoming name is cut to 8
        // characters and trimmed if it starts with whitespace, and the save button state is set from it.
        nameEdit.setText(name);
        nameEdit.setSelection(TextUtils.isEmpty(name) ? 0 : nameEdit.getText().length());
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveName();
                    return true;
                }

                return false;
            }
        });
    }

    private void onNameChanged (String name) {
        // The button is disabled for empty or all-whitespace input, since name is already trimmed.
        titleBar.setRightEnabled(!TextUtils.isEmpty(name));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.movie_name);
    }

    @Override
    protected void onBackClicked() {
        // No result is set, so the caller receives RESULT_CANCELED.
        hideKeyboardAndFinish();
    }

    @Override
    protected void onRightClicked() {
        saveName();
    }

    private void saveName() {
        // 统计
        StatTracker.trackEvent("MovieWordSave");

        // Trimmed again because trailing whitespace can remain in the field.
        name = nameEdit.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(Activity.RESULT_OK, intent);

        hideKeyboardAndFinish();
    }

    private void hideKeyboardAndFinish() {
        InputMethodUtil.hideKeyboard(nameEdit);
        // finish runs 100 ms later through the view's message queue, after the keyboard hide
        // request.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }
}
