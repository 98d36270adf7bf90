/*
 * Shows queued dialogs one at a time on the main thread. Each task installs a dismiss listener
 * when it is created. Enqueuing offers the task and calls showNextDialog, which shows the head
 * only when nothing is on screen. Each dismissal clears the flag and shows the next task.
 */
package im.yixin.family.ui.timeline.helper;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import im.yixin.family.ui.base.popup.PopupTip;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 动态界面Dialog弹出管理器
 */
public class DialogQueue {


    /**
     * Created lazily without locking, and reached by every dismiss listener through getInstance.
     */
    private static DialogQueue instance;

    private Queue<DialogTask> tasks = new LinkedList<>();

    /**
     * True from the moment a task runs until its dialog reports dismissal.
     */
    private boolean showing;

    public static DialogQueue getInstance() {
        if (instance == null) {
            instance = new DialogQueue();
        }
        return instance;
    }

    public void enqueueDialog(AlertDialog.Builder builder) {
        // The task is queued before showNextDialog checks the thread, so a call off the main
        // thread throws but leaves the task waiting for a later show.
        tasks.offer(new DialogBuilderTask(builder));
        showNextDialog();
    }

    public void enqueueViewDialog(PopupTip dialog, View view) {
        tasks.offer(new DialogViewTask(dialog, view));
        showNextDialog();
    }

    private void onDialogDismissed() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("must call in main thread!");
        }
        showing = false;
        showNextDialog();
    }

    private void showNextDialog() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("must call in main thread!");
        }

        // With an empty queue or a dialog already on screen, the task waits.
        if (tasks.size() == 0 || showing) {
            return;
        }
        DialogTask task = tasks.poll();
        task.run();
        // Set after run, so a dialog whose dismiss listener never fires holds back every later
        // task.
        showing = true;


    }

    private interface DialogTask {
        void run();
    }

    private static class DialogBuilderTask implements DialogTask {

        final AlertDialog.Builder builder;

        public DialogBuilderTask(AlertDialog.Builder builder) {
            this.builder = builder;
            // The listener is set on the builder, so the dialog that show() creates reports its
            // dismissal back to the queue.
            this.builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getInstance().onDialogDismissed();
                }
            });
        }

        @Override
        public void run() {
            builder.show();
        }
    }

    private static class DialogViewTask implements DialogTask {

        private final PopupTip dialog;

        private final View view;

        public DialogViewTask(PopupTip dialog, View view) {
            this.dialog = dialog;
            this.view = view;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getInstance().onDialogDismissed();
                }
            });
        }

        @Override
        public void run() {
            dialog.show(view);
        }
    }
}
