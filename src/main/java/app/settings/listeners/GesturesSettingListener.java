/*
 * Inherits CrescendoDurationListener unchanged, so its value must also be one of the list's entry
 * values.
 */
package app.settings.listeners;

import com.evdevia.alarmbow.SettingsX;

/**
 * The summary becomes the chosen entry, as for the crescendo duration.
 */
public class GesturesSettingListener extends CrescendoDurationListener {
	public GesturesSettingListener(SettingsX.SettingsFragment fragment) {
		super(fragment);
	}
}
