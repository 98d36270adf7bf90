/*
 * Thin wrapper over an AlertDialog builder: create returns a Builder, setItems sets a list of
 * choices and their click listener, and show builds and displays the dialog.
 */
package im.yixin.family.ui.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {
    public static class Builder {
        AlertDialog.Builder builder;

        private Builder(Context context) {
            builder=new AlertDialog.Builder(context);

        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }


        public void show() {
            builder.show();
        }
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }
}
