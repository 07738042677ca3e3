/*
 * Opens a date or time picker, starting at the current moment, and writes the chosen value into
 * the given EditText. The dialog is shown here and also returned, so the caller can dismiss it.
 */
package com.fenvatro.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date (mode 1, written as yyyy-MM-dd) or a time (mode 2, written as HH:mm) into a text
 * field.
 */
public class DateTimePickerDialog {

	private Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	public Dialog dateTimePicKDialog(final EditText target, int mode) {
		Calendar now = Calendar.getInstance();
		Dialog dialog;
		// Any mode other than 2, including 1, gives the date picker.
		if (mode == 2) {
			// 24-hour clock with zero padding: 9:05 in the evening is written as "21:05".
			dialog = new TimePickerDialog(activity, (view, hour, minute) -> target.setText(
					String.format(Locale.US, "%02d:%02d", hour, minute)),
					now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		} else {
			// The picker's month is 0-based, so 1 is added; month 0 with day 3 is written as
			// "-01-03".
			dialog = new DatePickerDialog(activity, (view, year, month, day) -> target.setText(
					String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
					now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		}
		dialog.show();
		return dialog;
	}
}
