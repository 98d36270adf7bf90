/*
 * Screen where the user types feedback text and sends it. onCreate binds the views, sets up the
 * toolbar, routes the submit button to onClick and installs a watcher that keeps the "n/200"
 * counter and the button's enabled state in step with the text. submit hands the text to a
 * FeedbackRequest. The submitting flag stops repeat sends until the request's listener reports an
 * error or a cancel, while a success closes the screen.
 */
package im.yixin.family.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;
import im.yixin.base.util.StringUtils;
import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

public class FeedbackActivity extends YXFBaseActivity implements View.OnClickListener {

    private EditText inputBox;
    private Button submitButton;
    private TextView lengthTip;
    /**
     * Replaced on each accepted submit, so it always holds the most recent request whose callbacks
     * are still pending.
     */
    private FeedbackRequest request;
    /**
     * True from just before request.start() until onError or onCancel clears it; onSuccess leaves
     * it set because the activity finishes right after.
     */
    private boolean submitting;

    /**
     * Starts the screen with a plain Intent and no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initViews must run before the three setup calls, because they use the box, button and
        // tip it assigns.
        initViews();
        setupToolbar();
        setListeners();
        setupTextWatcher();
    }

    private void initViews(){
        inputBox = (EditText) findViewById(R.id.feed_back_input_box);
        submitButton = (Button) findViewById(R.id.submit_btn);
        lengthTip = (TextView) findViewById(R.id.length_tip);
    }

    private void setListeners(){
        submitButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this,toolbar, R.string.feed_bak);
    }

    private void setupTextWatcher() {
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character; e.g. typing "hi" shows 2/200 and enables submit, and
                // clearing the box shows 0/200 and disables it.
                int length = 0;
                if (s != null) {
                    length = s.length();
                }
                // The 200 is only text in the label; this watcher does not cut the input.
                lengthTip.setText(length+"/200");
                submitButton.setEnabled(length > 0);
            }
        });
        // afterTextChanged runs only on an edit, so the counter and the disabled button are set
        // here for the empty box at start.
        lengthTip.setText("0/200");
        submitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is given this listener, so other ids fall through with no action.
        switch (v.getId()) {
            case R.id.submit_btn:
                submit();
                break;
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        String text = inputBox.getEditableText().toString();
        // Backs up the disabled button: for text that StringUtils.isEmpty rejects, only a toast is
        // shown and no request is built.
        if (StringUtils.isEmpty(text)) {
            ToastUtils.show(this, getString(R.string.feedback_empty));
        } else {
            // A tap while a request is still running is ignored; otherwise it builds a new
            // request, and the field holds the latest one.
            request = new FeedbackRequest(this, text, new FeedbackRequest.FeedbackListener() {
                @Override
                public void onError() {
                    // Clears the flag so the user can tap again; reached after a failed log upload
                    // or after FeedbackRequest's retries run out.
                    submitting = false;
                    ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_fail_try_again));
                    Logger.info("Feedback", "onError");
                }

                @Override
                public void onSuccess() {
                    ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_success));
                    Logger.info("Feedback", "onEnd");
                    FeedbackActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    submitting = false;
                    ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_cancel));
                    Logger.info("Feedback", "onCancel");
                }
            });
            // Set before start() because start can report onError at once inside the call, e.g.
            // when NosUploader has no token; setting it afterwards would leave it stuck at true.
            submitting = true;
            request.start();
        }
    }
}
