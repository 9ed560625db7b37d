/*
 * Inherits LabelChangeListener's behaviour: every new snooze value is accepted and stored
 * unchanged.
 */
package app.alarm.core;

import com.evdevia.alarmbow.SetAlarmX;

/**
 * Accepts the new snooze as the label's listener does; the row's "%s" summary shows its entry.
 */
public class SnoozeChangeListener extends LabelChangeListener {
	public SnoozeChangeListener(SetAlarmX.AlarmEditFragment fragment) {
		super(fragment);
	}
}
