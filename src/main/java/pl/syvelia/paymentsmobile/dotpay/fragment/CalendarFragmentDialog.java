/*
 * Dialog fragment that shows a date picker seeded from a Date and reports the chosen date back to
 * its target fragment. newInstance packs year, month, day and the current time as the minimum date
 * into the arguments. onCreate unpacks them and casts the target fragment to
 * OnCalendarDateListener. onDateSet forwards the picked values through that listener.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import pl.syvelia.paymentsmobile.dotpay.model.Date;

public class CalendarFragmentDialog extends DialogFragment  implements DatePickerDialog.OnDateSetListener{

    public final static String YEAR = "YEAR";
    public final static String MONTH = "MONTH";
    public final static String DAY = "DAY";
    public final static String MIN_DATE = "MIN_DATE";

    private OnCalendarDateListener callback;

    private int year;
    private int month;
    private int day;
    private long minDate;

    private void initCalendarData() {
        year = getArguments().getInt(YEAR);
        month = getArguments().getInt(MONTH);
        day = getArguments().getInt(DAY);
        minDate = getArguments().getLong(MIN_DATE);
    }

    public static CalendarFragmentDialog newInstance(Date date) {
        CalendarFragmentDialog calendarFragmentDialog = new CalendarFragmentDialog();
        Bundle newInstanceArgs = new Bundle();

        newInstanceArgs.putInt(YEAR, date.getYear());
        newInstanceArgs.putInt(MONTH, date.getMonth());
        newInstanceArgs.putInt(DAY, date.getDay());
        // The minimum date is the moment newInstance runs, so earlier dates cannot be picked.
        newInstanceArgs.putLong(MIN_DATE, Calendar.getInstance().getTimeInMillis());
        calendarFragmentDialog.setArguments(newInstanceArgs);

        return calendarFragmentDialog;
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        initCalendarData();

        try {
            // The target must be set with setTargetFragment before the dialog is created. A target
            // that lacks the listener interface fails here with ClassCastException, while a
            // missing target leaves callback null.
            callback = (OnCalendarDateListener) getTargetFragment();

        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " +
                    "onDateSubmit");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The month goes straight to DatePickerDialog, which counts months from 0, so the Date's
        // month must use the same base.
        DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Hide the day column so only month and year can be picked
                int dayId = getContext().getResources().getIdentifier("android:id/day", null, null);
                // getIdentifier returns 0 when no such id exists; in that case the day column
                // stays visible.
                if (dayId != 0) {
                    View dayPicker = findViewById(dayId);
                    if (dayPicker != null) {
                        dayPicker.setVisibility(View.GONE);
                    }
                }

            }
        };

        pickerDialog.getDatePicker().setMinDate(minDate);

        return pickerDialog;
    }

    public interface OnCalendarDateListener {
        void onDateSubmit(Date date);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The picker's day is still passed on, even though its column may be hidden.
        Date date = new Date(year, month, dayOfMonth);
        callback.onDateSubmit(date);
    }
}
