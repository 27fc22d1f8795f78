/*
 * Turns a text field into a date-and-time entry: a tap opens a date picker, the chosen date opens
 * a time picker, and the result is written as "yyyy-MM-dd HH:mm". Both dialogs share one Calendar,
 * so the time callback formats the date stored by the date callback.
 */
package ca.lantarix.b2b.guard.support.customviews;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerEditText extends AppCompatEditText {
    public DateTimePickerEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDateTimePicker(context);
    }

    private void initDateTimePicker(Context context) {
        // Both pickers start at the moment the view was built; the seconds of that moment stay in
        // the calendar but never show in the text.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // Create a TimePickerDialog for selecting the time
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view, hour0fDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour0fDay);
            calendar.set(Calendar.MINUTE, minute);
            setText(formatter.format(calendar.getTime()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Create a DatePickerDialog for selecting the date
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            // After date is selected, show TimePickerDialog
            timePickerDialog.show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Show the DatePickerDialog when the EditText is clicked
        setOnClickListener(v -> datePickerDialog.show());
        // The hint uses the same pattern the formatter writes.
        setHint("yyyy-MM-dd HH:mm");
    }
}
