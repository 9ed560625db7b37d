/*
 * Runs from the delete dialog's button. deleteAlarm removes the alarm, then putResult records
 * result 4 for the caller. finish comes last so that the result set before it is delivered.
 */
package app.alarm.core;

import android.content.DialogInterface;

import com.evdevia.alarmbow.SetAlarmX;

/**
 * Deletes the alarm once confirmed; the result is 4 with the deleted id.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	public final SetAlarmX activity;

	public ConfirmDeleteListener(SetAlarmX activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SetAlarmX.deleteAlarm(activity);
		SetAlarmX.putResult(activity, 4, activity.alarm.id, 0);
		activity.finish();
	}
}
