/*
 * Turns the picked values into a DaysOfWeek mask with RepeatPreference.toDays, shows its day text
 * as the summary, then accepts the change.
 */
package app.alarm.core;

import androidx.preference.Preference;

import com.evdevia.alarmbow.RepeatPreference;
import com.evdevia.alarmbow.SetAlarmX;

import java.util.Set;

/**
 * Accepts the picked days and names them in the summary.
 */
public class RepeatChangeListener implements Preference.OnPreferenceChangeListener {
	public RepeatChangeListener(SetAlarmX.AlarmEditFragment fragment) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A MultiSelectListPreference hands over a Set<String>, which is why the cast is
		// unchecked.
		preference.setSummary(RepeatPreference.toDays((Set<String>) newValue).toString(preference.getContext()));
		return true;
	}
}
