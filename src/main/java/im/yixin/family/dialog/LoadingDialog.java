/*
 * Loading dialog with a custom progress-and-message layout that accepts setMessage at any time. A
 * message set before the layout is inflated is held and applied in onCreate. create configures the
 * dialog and then shows it, and that first show triggers onCreate.
 */
package im.yixin.family.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.family.R;

public class LoadingDialog extends AlertDialog {
    private TextView messageView;
    private ProgressBar progressBar;
    /**
     * Last message set before the views exist; null leaves the text hidden once it is applied.
     */
    private CharSequence pendingMessage;

    protected LoadingDialog(@NonNull Context context) {
        this(context, R.style.loadingDialog);
    }

    protected LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that AlertDialog builds its content from it,
        // and the held message is applied once the views exist.
        initViews();
        applyPendingMessage();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, null);
        progressBar = (ProgressBar) layout.findViewById(R.id.loading);
        messageView = (TextView) layout.findViewById(R.id.message);
        setView(layout);
    }

    private void applyPendingMessage() {
        setMessage(pendingMessage);
    }

    public static LoadingDialog create(Context context, CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(listener);
        dialog.show();

        return dialog;
    }

    // Before the views exist the message is kept and applied in onCreate
    @Override
    public void setMessage(CharSequence message) {
        // progressBar doubles as the views-ready flag because both views are looked up together. A
        // null or empty message hides the text view and leaves only the progress bar.
        if (progressBar != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }
}
