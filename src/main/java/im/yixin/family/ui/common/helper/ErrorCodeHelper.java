/*
 * Turns server error codes into user feedback. Each handle or show method first fills a shared
 * static map from code to string resource id, then checks the code with parseCode, and then shows
 * a toast, finishes an activity or opens a dialog. The map is built once per process from resource
 * names made of "app_code_" plus the numeric code. Adding a code therefore needs both an
 * ErrorCodes constant and a matching string resource. Null or unknown codes never reach the
 * handlers: parseCode shows the generic network-failure toast itself and returns null.
 */
package im.yixin.family.ui.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.error.ErrorCodes;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.ui.ActivityNavigator;

import java.util.EnumSet;

public class ErrorCodeHelper {

    /**
     * Lazily built cache shared by every method here; it stays null until the first
     * initCodeStrings call and is not rebuilt after that.
     */
    private static SparseIntArray codeStringIds;

    // 错误码 -> 字符串资源 app_code_<错误码>
    private static void initCodeStrings(Context context) {
        // The null check means the map is built on the first call only; later calls return at
        // once, even with a different Context.
        if (codeStringIds == null) {
            // Sized to the number of enum constants, since one entry is stored per code.
            codeStringIds = new SparseIntArray(ErrorCodes.values().length);
            for (ErrorCodes code : EnumSet.allOf(ErrorCodes.class)) {
                String key = "app_code_" + code.getCode();
                // For example, code 2018 looks up the string named app_code_2018; getIdentifier
                // gives 0 when no such resource exists, and that 0 is what gets stored.
                int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                codeStringIds.put(code.getCode(), id);
            }
        }
    }

    @Nullable
    public static ErrorCodes parseCode(Context context, Integer code) {
        if (code != null) {
            ErrorCodes errCode = ErrorCodes.fromCode(code);
            if (errCode != null) {
                return errCode;
            }
        }

        ToastUtils.showMessage(context, context.getString(R.string.network_failed_unavailable));
        return null;
    }

    /**
     * Default path: MEMBER_NOT_IN_FAMILY opens the moved-out dialog, and any other known code
     * toasts its mapped string.
     */
    public static void handleCode(Context context, Integer code) {
        initCodeStrings(context);

        ErrorCodes errCode = parseCode(context, code);
        if (errCode != null) {
            handleCodeResult(context, code, errCode);
        }
    }

    /**
     * Toasts the mapped string for every known code, including MEMBER_NOT_IN_FAMILY, with no
     * dialog case.
     */
    public static void showCodeMessage(Context context, Integer code) {
        initCodeStrings(context);

        ErrorCodes errCode = parseCode(context, code);
        if (errCode != null) {
            ToastUtils.showMessage(context, context.getString(getCodeStringId(context, code)));
        }
    }

    /**
     * text is formatted into app_code_2020 only for FAMILY_MEMBER_ALREADY_DEAL; other codes go
     * through handleCodeResult, and text is ignored for them.
     */
    public static void showCodeMessageWithText(Context context, Integer code, String text) {
        initCodeStrings(context);

        ErrorCodes errCode = parseCode(context, code);
        if (errCode != null) {
            if (errCode == ErrorCodes.FAMILY_MEMBER_ALREADY_DEAL) {
                ToastUtils.showMessage(context, context.getString(R.string.app_code_2020, text));
            } else {
                handleCodeResult(context, code, errCode);
            }
        }
    }

    /**
     * For FAMILY_MARK_DAY_ALREADY_DEAL the toast is shown and the activity is then finished; other
     * codes take the shared path.
     */
    public static void handleActivityCode(Activity activity, Integer code) {
        initCodeStrings(activity);

        ErrorCodes errCode = parseCode(activity, code);
        if (errCode != null) {
            if (errCode == ErrorCodes.FAMILY_MARK_DAY_ALREADY_DEAL) {
                ToastUtils.showMessage(activity, activity.getString(R.string.app_code_2018));
                activity.finish();
            } else {
                handleCodeResult(activity, code, errCode);
            }
        }
    }

    /**
     * The integer code is passed along with the enum because the string cache is keyed by the
     * integer.
     */
    private static void handleCodeResult(Context context, Integer code, ErrorCodes errCode) {
        if (errCode == ErrorCodes.MEMBER_NOT_IN_FAMILY) {
            showMovedOutDialog(context);
        } else {
            ToastUtils.showMessage(context, context.getString(getCodeStringId(context, code)));
        }
    }

    /**
     * Public lookup that may run before any handle method, so it builds the cache itself; a null
     * code maps to the network-failure string.
     */
    public static int getCodeStringId(Context context, Integer code) {
        initCodeStrings(context);

        return code != null ? codeStringIds.get(code) : R.string.network_failed_unavailable;
    }

    private static void showMovedOutDialog(final Context context) {
        // The dialog needs an Activity context, so any other context gets the generic toast
        // instead.
        if (! (context instanceof Activity)) {
            ToastUtils.showMessage(context, context.getString(R.string.network_failed_unavailable));
            return;
        }

        AlertDialog.Builder builder = DialogMaker.createBuilder(context);
        builder.setMessage(context.getString(R.string.member_already_move_out));
        builder.setPositiveButton(context.getString(R.string.iknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button opens the timeline with FLAG_ACTIVITY_CLEAR_TOP, which removes
                // activities above an existing timeline instance in the task.
                ActivityNavigator.startTimelineWithFlags(context, Intent.FLAG_ACTIVITY_CLEAR_TOP, true);
            }
        });
        builder.create().show();
    }

}
