/*
 * Always accepts the change, so the preference stores the new value; the constructor ignores the
 * fragment passed in.
 */
package app.alarm.core;

import androidx.preference.Preference;

import com.evdevia.alarmbow.SetAlarmX;

/**
 * Accepts the new label; the row's summary provider shows it.
 */
public class LabelChangeListener implements Preference.OnPreferenceChangeListener {
	public LabelChangeListener(SetAlarmX.AlarmEditFragment fragment) {
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
