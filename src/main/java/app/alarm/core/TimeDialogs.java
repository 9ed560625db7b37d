/*
 * Shows a time picker for a fragment and hands the chosen hour and minute back to that fragment.
 */
package app.alarm.core;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;

import androidx.fragment.app.Fragment;

/**
 * The time picker, 12 or 24 hours as the device is set.
 */
public class TimeDialogs {
	public interface TimeDialogListener {
		void setTime(int hour, int minute);

		void citrus();
	}

	/** The fragment is a TimeDialogListener; the picked time reaches its setTime. */
	public static void show(Fragment fragment, int hour, int minute) {
		// Throws ClassCastException unless the fragment implements TimeDialogListener; the
		// fragment must also be attached, because the dialog uses its activity.
		TimeDialogListener listener = (TimeDialogListener) fragment;
		// h arrives as the hour of day, from 0 to 23, even when the picker shows 12-hour time.
		new TimePickerDialog(fragment.getActivity(), (view, h, m) -> listener.setTime(h, m), hour, minute,
				DateFormat.is24HourFormat(fragment.getActivity())).show();
	}
}
