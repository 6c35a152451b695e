/*
 * An HLEditText that opens a date picker dialog when it gains focus and writes the chosen date
 * back as formatted text. Focus calls buildDialog, which opens the dialog on the stored
 * millisecond value, can cap it at the current moment, and hides the day or month spinners
 * according to the type. The shared dateListener then stores the picked date in value and in the
 * day, month and year fields, and setDate formats them by the type that buildDialog remembered.
 * The message id is looked up as a string resource for the dialog title, so it should hold a valid
 * id before focus arrives.
 */
package io.networkd.presentation.utils.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import io.networkd.R;

import java.util.Calendar;

public class EditTextViewDatePicker extends HLEditText {

	private int day;
	private int month;
	private int year;
	/**
	 * Dialog type from the last buildDialog call; setDate reads it to choose the text format, so
	 * it must be set before the listener fires.
	 */
	private int type;
	private Context context;

	public static final int TYPE_MONTH_YEAR = 1;
	public static final int TYPE_ONLY_YEAR = 2;

	/**
	 * Epoch milliseconds of the chosen date; 0 means nothing has been chosen, and buildDialog then
	 * opens on the current date.
	 */
	private Long value = 0L;
	private int message;
	private boolean maxDate;

	public EditTextViewDatePicker(Context context) {
		super(context);
		this.context = context;
	}

	public EditTextViewDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EditTextViewDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public void setMaxDate(boolean maxDate) {
		this.maxDate = maxDate;
	}

	// Dialog to show
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			// Focus always opens the month-and-year variant; the other types are reached only by
			// calling buildDialog directly.
			this.buildDialog(TYPE_MONTH_YEAR);
		}
	}

	public void buildDialog(int type) {
		this.type = type;

		Calendar actualDate = Calendar.getInstance();

		if (value != 0) {
			actualDate.setTimeInMillis(value);
		}

		CustomDatePickerDialog dp = buildDatePicker(actualDate, type);
		dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		if (maxDate) {
			// The cap is read fresh on each build, so the picker cannot go past the moment the
			// dialog was opened.
			dp.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
		}

		// Hides the calendar grid so only the spinners show, which the onCreate overrides in
		// buildDatePicker then thin out.
		dp.getDatePicker().setCalendarViewShown(false);
		dp.setPermanentTitle(context.getResources().getString(message));
		// Registers the dialog itself as the button's click listener, leaving the handling of the
		// set button to the dialog class.
		dp.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.set), dp);
		dp.show();
	}

	// Listener that receive the value of the dialog
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yearOf, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			// Calendar.set keeps the current time of day, so value carries that time rather than
			// midnight; reading the fields back gives the normalised year, zero-based month and
			// day.
			c.set(yearOf, monthOfYear, dayOfMonth);

			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

			value = Long.valueOf(c.getTime().getTime());

			setDate();
		}
	};

	// Builds the dialog, controlling which picker views are shown
	private CustomDatePickerDialog buildDatePicker(Calendar actualDate, int typeDialog) {
		CustomDatePickerDialog datePickerDialog;

		if (typeDialog == TYPE_MONTH_YEAR) {
			datePickerDialog = new CustomDatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, dateListener,
                    actualDate.get(Calendar.YEAR), actualDate.get(Calendar.MONTH), actualDate.get(Calendar.DAY_OF_MONTH)) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					// Looks up the framework spinner id by name. getIdentifier returns 0 when the
					// platform has no such id, and findViewById may still return null, so both are
					// checked before hiding; this runs after super.onCreate because the picker
					// views exist only then.
					int dayId = getContext().getResources().getIdentifier("android:id/day", null, null);

					if (dayId != 0) {
						View dayPicker = findViewById(dayId);

						if (dayPicker != null) {
							dayPicker.setVisibility(View.GONE);
						}
					}
				}
			};
		} else if (typeDialog == TYPE_ONLY_YEAR) {
			// Year-only variant: hides both the day and the month spinner with the same checks.
			datePickerDialog = new CustomDatePickerDialog(context, android.R.style.Theme_Holo_Dialog, dateListener,
                    actualDate.get(Calendar.YEAR), actualDate.get(Calendar.MONTH), actualDate.get(Calendar.DAY_OF_MONTH)) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					int dayId = getContext().getResources().getIdentifier("android:id/day", null, null);
					int monthId = getContext().getResources().getIdentifier("android:id/month", null, null);

					if (dayId != 0) {
						View dayPicker = findViewById(dayId);
						if (dayPicker != null) {
							dayPicker.setVisibility(View.GONE);
						}
					}
					if (monthId != 0) {
						View monthPicker = findViewById(monthId);
						if (monthPicker != null) {
							monthPicker.setVisibility(View.GONE);
						}
					}
				}
			};
		} else {
			// Any other type shows the full day, month and year picker.
			datePickerDialog = new CustomDatePickerDialog(context, android.R.style.Theme_Holo_Dialog, dateListener,
                    actualDate.get(Calendar.YEAR), actualDate.get(Calendar.MONTH), actualDate.get(Calendar.DAY_OF_MONTH));
		}
		return datePickerDialog;
	}

	private void setDate() {
		switch (type) {
			case TYPE_MONTH_YEAR:
				// Calendar months are zero-based, hence the +1: month index 0 gives "01/" followed
				// by the year.
				setText(pad(month + 1) + "/" + year);
				break;
			case TYPE_ONLY_YEAR:
				setText(pad(year));
				break;
			default:
				setText(pad(day) + "/" + pad(month + 1) + "/" + year);
				break;
		}
	}

	/**
	 * Left-pads one-digit numbers with a zero: pad(7) gives "07" and pad(12) gives "12"; larger
	 * numbers such as a year pass through unchanged.
	 */
	private String pad(int number) {
		return number >= 10 ? number + "" : "0" + number;
	}

}
