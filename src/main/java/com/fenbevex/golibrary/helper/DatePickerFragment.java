/*
 * Shows a date picker opened on today. When a date is set, it formats the date as yyyy-MM-dd and
 * writes it into a text view of the host activity, chosen by the "showDialog" argument. Views are
 * looked up by resource-id name, so a screen lacking the named view is skipped. The "sday" case
 * also fills the expiry view using the "planduo" day count, and "followday" opens a 24-hour time
 * picker before writing.
 */
package com.fenbevex.golibrary.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown by the forms. The argument "showDialog" names the field: the picked date
 * (yyyy-MM-dd) is written into that field of the host activity. "sday" also sets the expiry
 * field to the start date plus "planduo" days; "followday" asks for a time too and writes
 * "yyyy-MM-dd HH:mm".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final Activity activity = getActivity();
        // The fragment may be detached by the time the date is set, and without an activity there
        // is no view to fill.
        if (activity == null) {
            return;
        }
        Bundle args = getArguments();
        // No arguments or no key gives an empty key, which falls to the default case and writes
        // nothing.
        String key = args == null ? "" : args.getString("showDialog", "");
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set; the time of day stays as now, which the yyyy-MM-dd format
        // drops.
        calendar.set(year, month, dayOfMonth);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final String date = format.format(calendar.getTime());
        switch (key) {
            case "addattendance":
                setText(activity, "tv_attendanceDate", date);
                break;
            case "dob":
                setText(activity, "tv_uDOB", date);
                break;
            case "duedate":
                setText(activity, "tv_dueDateReminder", date);
                break;
            case "billdate":
                setText(activity, "tv_billdate", date);
                break;
            case "anni":
                setText(activity, "tv_uanniversary", date);
                break;
            case "chqdate":
                setText(activity, "tv_chequeDate", date);
                break;
            case "expdate":
                setText(activity, "tv_uExpiryDate", date);
                break;
            case "enqday":
            case "expenseday":
                setText(activity, "tv_eDate", date);
                break;
            case "sday":
                setText(activity, "tv_ustartdate", date);
                String duration = args.getString("planduo", "");
                // planduo must be digits only; with "30" the expiry is 30 days after the start,
                // rolling into the next month or year as needed, and an empty or non-numeric value
                // leaves the expiry view untouched.
                if (duration != null && duration.matches("\\d+")) {
                    calendar.add(Calendar.DATE, Integer.parseInt(duration));
                    setText(activity, "tv_uExpiryDate", format.format(calendar.getTime()));
                }
                break;
            case "followday":
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The date string was fixed when the day was picked, and the time is
                        // appended with two-digit padding, so hour 9 minute 5 gives "09:05".
                        setText(activity, "tv_followup_date", date + " " + String.format(Locale.US, "%02d:%02d", hour, minute));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                break;
            default:
                break;
        }
    }

    private static void setText(Activity activity, String idName, String text) {
        // getIdentifier returns 0 for an unknown name, so an unknown id, or a view not in the
        // current layout, makes the call do nothing.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        TextView textView = id == 0 ? null : (TextView) activity.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
