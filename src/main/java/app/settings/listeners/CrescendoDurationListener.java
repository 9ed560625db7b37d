/*
 * Shows the label of the chosen list value as the summary and accepts the change.
 */
package app.settings.listeners;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.evdevia.alarmbow.SettingsX;

/**
 * The summary becomes the chosen entry.
 */
public class CrescendoDurationListener implements Preference.OnPreferenceChangeListener {
	public CrescendoDurationListener(SettingsX.SettingsFragment fragment) {
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ListPreference list = (ListPreference) preference;
		// newValue must be one of the entry values; otherwise findIndexOfValue returns -1 and the
		// array lookup throws.
		preference.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
		return true;
	}
}
