/*
 * Shows a date picker dialog and reports the chosen date to the host, which must implement
 * DatePickerDialog.OnDateSetListener. The host is cast to the listener on attach, an optional
 * "TimeInMillis" argument is read in onCreate, and onCreateDialog builds the dialog from those two
 * values.
 */
package im.yixin.family.ui.common.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    private long timeInMillis;
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement the listener; both onAttach
        // overloads assign it, so whichever one the platform calls sets it.
        listener = (DatePickerDialog.OnDateSetListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (DatePickerDialog.OnDateSetListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeInMillis = getArguments().getLong("TimeInMillis");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        // Zero, which is also what getLong returns when no argument was given, means the picker
        // starts at today's date instead of the epoch.
        if (timeInMillis != 0) {
            calendar.setTimeInMillis(timeInMillis);
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }
}
