/*
 * Runs each time the dismiss message dialog binds its EditText, so every opening starts fresh from
 * the current text.
 */
package app.settings.listeners;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

import com.evdevia.alarmbow.SettingsX;

/**
 * Readies the message field: one line, the cursor after the text.
 */
public class DismissMessageTextListener implements EditTextPreference.OnBindEditTextListener {
	public DismissMessageTextListener(SettingsX.SettingsFragment fragment) {
	}

	@Override
	public void onBindEditText(EditText editText) {
		// setSingleLine stops Enter from adding a line break to the message.
		editText.setSingleLine();
		editText.setSelection(editText.getText().length());
	}
}
