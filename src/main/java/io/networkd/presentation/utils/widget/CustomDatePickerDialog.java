package io.networkd.presentation.utils.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date picker dialog whose title stays as set, though the picker would title it with the date.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    private CharSequence permanentTitle;

    public CustomDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
    }

    public void setPermanentTitle(String title) {
        permanentTitle = title;
        // The title is applied at once, not only after the first date change.
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        // This runs after super, which retitles the dialog with the date. A null title leaves the
        // picker's own title.
        if (permanentTitle != null) setTitle(permanentTitle);
    }
}
