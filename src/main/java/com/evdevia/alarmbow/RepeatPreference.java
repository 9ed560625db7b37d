/*
 * Links the repeat-day picker to Alarm.DaysOfWeek. setDaysOfWeek turns a mask into the set of
 * selected bit indexes and sets the summary. getDaysOfWeek and toDays turn a set of selected
 * values back into a mask.
 */
package com.evdevia.alarmbow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import app.alarm.core.Alarm;

import java.text.DateFormatSymbols;
import java.util.HashSet;
import java.util.Set;

/**
 * The repeat days, picked from a list of weekdays; each value is a DaysOfWeek bit index.
 */
public class RepeatPreference extends MultiSelectListPreference {

	public RepeatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] names = new DateFormatSymbols().getWeekdays();
		String[] days = new String[7];
		String[] values = new String[7];
		for (int day = 0; day < 7; day++) {
			// Lists full weekday names starting from Monday; bit 0 maps to index 2 (Monday) and
			// bit 6 to index 1 (Sunday), as in DaysOfWeek.toString.
			days[day] = names[(day + 1) % 7 + 1];
			values[day] = String.valueOf(day);
		}
		setEntries(days);
		setEntryValues(values);
	}

	public void setDaysOfWeek(Alarm.DaysOfWeek daysOfWeek) {
		Set<String> values = new HashSet<>();
		for (int day = 0; day < 7; day++) {
			if (daysOfWeek.isSet(day)) {
				values.add(String.valueOf(day));
			}
		}
		setValues(values);
		setSummary(daysOfWeek.toString(getContext()));
	}

	public Alarm.DaysOfWeek getDaysOfWeek() {
		return toDays(getValues());
	}

	public static Alarm.DaysOfWeek toDays(Set<String> values) {
		int mask = 0;
		for (String day : values) {
			// Each value must be a number from 0 to 6; for example, {"0","2"} gives 0b101 = 5, and
			// an empty set gives 0, a one-shot alarm.
			mask |= 1 << Integer.parseInt(day);
		}
		return new Alarm.DaysOfWeek(mask);
	}
}
