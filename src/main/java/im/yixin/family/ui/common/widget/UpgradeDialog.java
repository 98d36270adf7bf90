/*
 * Shows an upgrade prompt built from a custom layout holding a message, an upgrade button and an
 * ignore button. Setters called before the dialog is created only store their values in fields;
 * onCreate inflates the layout and bindState applies the stored values, while the same setters
 * called later change the views directly. showUpgradeDialog configures a new dialog through these
 * setters and then shows it, so its values always take the stored path.
 */
package im.yixin.family.ui.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;

public class UpgradeDialog extends AlertDialog {
    private String message;
    private TextView upgradeButton;
    private TextView ignoreButton;
    private TextView contentText;
    private View.OnClickListener upgradeClickListener;
    private View.OnClickListener ignoreClickListener;
    private boolean hideIgnoreButton;
    private boolean disableIgnoreButton;

    public UpgradeDialog(@NonNull Context context) {
        this(context, R.style.UpgradeDialog);
    }

    protected UpgradeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate because the alert builds its content from the view passed
        // to setView, so the custom layout must be set first.
        bindViews();
        bindState();
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        final View customView = LayoutInflater.from(getContext()).inflate(R.layout.upgrade_dialog_layout, null);
        upgradeButton = (TextView) customView.findViewById(R.id.upgrade_btn);
        contentText = (TextView) customView.findViewById(R.id.upgrade_content);
        ignoreButton = (TextView) customView.findViewById(R.id.ignore_btn);
        setView(customView);
    }

    private void bindState() {
        // A null or empty message falls back to the default upgrade tip string.
        if (TextUtils.isEmpty(message)) {
            message = getContext().getString(R.string.upgrade_tips_message);
        }
        contentText.setText(message);
        if (upgradeClickListener != null) {
            // The wrapper dismisses the dialog after the caller's listener runs; with no stored
            // listener the button gets no click handler at all.
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeClickListener.onClick(v);
                    dismiss();
                }
            });
        }

        // Either flag hides the button, and then no ignore listener is attached; INVISIBLE rather
        // than GONE keeps the space the button takes in the layout.
        if (hideIgnoreButton || disableIgnoreButton) {
            ignoreButton.setVisibility(View.INVISIBLE);
        } else {
            ignoreButton.setVisibility(View.VISIBLE);
            if (ignoreClickListener != null) {
                ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ignoreClickListener.onClick(v);
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * @param hideIgnoreButton 为 true 时隐藏忽略按钮，且点击外部不可取消
     * @param disableIgnoreButton 为 true 时隐藏忽略按钮
     * @param message 显示的消息
     */
    public static void showUpgradeDialog(Context context, boolean hideIgnoreButton, boolean disableIgnoreButton,
            String message,
            View.OnClickListener upgradeListener, View.OnClickListener ignoreListener) {
        final UpgradeDialog dialog = new UpgradeDialog(context);
        dialog.setMessage(message);
        // Hiding the ignore button also stops touches outside the dialog from cancelling it.
        dialog.setCanceledOnTouchOutside(!hideIgnoreButton);
        dialog.setHideIgnoreButton(hideIgnoreButton);
        dialog.setUpgradeClickListener(upgradeListener);
        dialog.setIgnoreClickListener(ignoreListener);
        dialog.setDisableIgnoreButton(disableIgnoreButton);
        dialog.show();
    }

    public void setUpgradeClickListener(View.OnClickListener upgradeClickListener) {
        if (upgradeButton != null) {
            // Once the views exist, the listener is attached as given, without the dismiss wrapper
            // that bindState adds.
            upgradeButton.setOnClickListener(upgradeClickListener);
        } else {
            this.upgradeClickListener = upgradeClickListener;
        }
    }

    public void setIgnoreClickListener(View.OnClickListener ignoreClickListener) {
        if (ignoreButton != null) {
            ignoreButton.setOnClickListener(ignoreClickListener);
        } else {
            this.ignoreClickListener = ignoreClickListener;
        }
    }

    public void setHideIgnoreButton(boolean hideIgnoreButton) {
        if (ignoreButton != null) {
            // After creation each visibility setter uses only its own flag, so either one can show
            // the button again whatever the other was set to; before creation the two flags are
            // combined in bindState.
            ignoreButton.setVisibility(hideIgnoreButton ? View.INVISIBLE : View.VISIBLE);
        } else {
            this.hideIgnoreButton = hideIgnoreButton;
        }
    }

    public void setDisableIgnoreButton(boolean disableIgnoreButton) {
        if (ignoreButton != null) {
            ignoreButton.setVisibility(disableIgnoreButton ? View.INVISIBLE : View.VISIBLE );
        } else {
            this.disableIgnoreButton = disableIgnoreButton;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (contentText != null) {
            contentText.setText(message);
        } else {
            this.message = message == null ? null : message.toString();
        }
    }
}
