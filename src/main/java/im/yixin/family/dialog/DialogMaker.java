/*
 * Keeps one shared loading dialog, plus a builder that lets several dismiss listeners coexist.
 * show reuses the shared dialog when the caller's context is its own or is wrapped by it, and
 * updates its settings and message in place. Otherwise it dismisses the old dialog and creates a
 * new one for the caller. dismiss only hides the dialog and leaves the field set, so the next show
 * reuses it.
 */
package im.yixin.family.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import im.yixin.util.log.Logger;

import java.util.LinkedList;
import java.util.List;

public class DialogMaker {
    private static LoadingDialog dialog;

    /**
     * Builder whose dismiss listeners accumulate: both setOnDismissListener and addDismissListener
     * append to a list instead of replacing the previous listener.
     */
    private static class DismissListenerBuilder extends AlertDialog.Builder {
        @Override
        @Deprecated
        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            return addDismissListener(onDismissListener);
        }

        public DismissListenerBuilder(@NonNull Context context) {
            super(context);
        }

        @Deprecated
        public DismissListenerBuilder addDismissListener(DialogInterface.OnDismissListener listener) {
            registerDismissListener(listener);
            return this;
        }

        // Installs a single dismiss listener that forwards to all registered listeners
        private void installDispatcher() {
            super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    for (DialogInterface.OnDismissListener listener : dismissListeners) {
                        listener.onDismiss(dialog);
                    }
                }
            });
        }

        public DismissListenerBuilder registerDismissListener(DialogInterface.OnDismissListener listener) {
            // On the first registration the list is created and a single forwarder is installed on
            // the base builder; it calls the listeners in the order they were added.
            if (dismissListeners == null) {
                dismissListeners = new LinkedList<>();
                installDispatcher();
            }

            dismissListeners.add(listener);
            return this;
        }

        private List<DialogInterface.OnDismissListener> dismissListeners;
    }

    public static AlertDialog.Builder createBuilder(Context cxt) {
        return new DismissListenerBuilder(cxt);
    }

    /**
     * 显示带文字的加载框，第5个参数listener可以用来在取消的时候做一些封装在dialog中的逻辑
     */
    public static void show(Context cxt, String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        if (dialog == null) {
            dialog = LoadingDialog.create(cxt, message, cancelable, canceledOnTouchOutside, listener);
        } else {
            if (isBoundTo(dialog.getContext(), cxt)) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                dialog.setOnCancelListener(listener);
                dialog.setMessage(message);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                // A different context means the shared dialog belongs to another screen, so it is
                // dismissed and a fresh dialog is built and shown for cxt.
                Logger.d("DialogMaker", "there is a leaked window here,orign context: " + dialog.getContext() + " now: " + cxt);
                dismiss();
                dialog = LoadingDialog.create(cxt, message, cancelable, canceledOnTouchOutside, listener);
            }
        }
    }

    /**
     * Walks the base-context chain of the dialog's context until it reaches cxt or a non-wrapper.
     * A themed dialog's context is a theme wrapper around the context it was created with, so a
     * direct == check would not match.
     */
    private static boolean isBoundTo(Context dialogContext, Context cxt) {
        Context c = dialogContext;
        while (c != cxt && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == cxt;
    }

    /**
     * 显示无文字的加载框
     */
    public static void showEmpty(Context cxt) {
        DialogMaker.showMessage(cxt, null);
    }

    /**
     * 显示带文字的加载框
     */
    public static void showMessage(Context cxt, String msg) {
        DialogMaker.show(cxt, msg, false, false, null);
    }

    /**
     * 显示带文字的加载框
     */
    public static void showMessageRes(Context cxt, int msgRes) {
        DialogMaker.show(cxt, cxt.getString(msgRes), false, false, null);
    }

    /**
     * Drops the cancel listener before dismissing so the shared dialog no longer refers to it; any
     * exception from dismiss is swallowed.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnCancelListener(null);
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }

}
