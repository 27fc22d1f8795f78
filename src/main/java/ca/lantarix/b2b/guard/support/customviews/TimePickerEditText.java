/*
 * A text field that opens a 24-hour time picker when tapped and writes the chosen time as "HH:mm".
 * The picker starts at the time the view was built, and one Calendar keeps the last chosen hour
 * and minute.
 */
package ca.lantarix.b2b.guard.support.customviews;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerEditText extends AppCompatEditText {
    public TimePickerEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTimePicker(context);
    }

    private void initTimePicker(Context context) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Create a TimePickerDialog for selecting the time
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view, hour0fDay, minute) -> {
            // Only hour and minute change; the date part is ignored by the formatter.
            calendar.set(Calendar.HOUR_OF_DAY, hour0fDay);
            calendar.set(Calendar.MINUTE, minute);
            setText(formatter.format(calendar.getTime()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);


        // Show the TimePickerDialog when the EditText is clicked
        setOnClickListener(v -> timePickerDialog.show());
        setHint("HH:mm");
    }
}
