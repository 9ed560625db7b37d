/*
 * Keeps the dismiss message preference's summary equal to its text.
 */
package app.settings.listeners;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.evdevia.alarmbow.SettingsX;

/**
 * The summary shows the dismiss message, and becomes the new text.
 */
public class DismissMessageListener implements Preference.OnPreferenceChangeListener {
	public DismissMessageListener(SettingsX.SettingsFragment fragment) {
		// Sets the first summary here, because the change listener only runs on later edits; the
		// fragment must already hold a "dismiss_message" preference.
		EditTextPreference message = fragment.findPreference("dismiss_message");
		message.setSummary(message.getText());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary((String) newValue);
		return true;
	}
}
