/*
 * Saves through SetAlarmX.saveAlarm and then finishes, so any result saveAlarm sets reaches the
 * list screen.
 */
package app.alarm.core;

import android.view.View;

import com.evdevia.alarmbow.SetAlarmX;

public class SaveClickListener implements View.OnClickListener {
	public final SetAlarmX activity;

	public SaveClickListener(SetAlarmX activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetAlarmX.saveAlarm(activity);
		activity.finish();
	}
}
