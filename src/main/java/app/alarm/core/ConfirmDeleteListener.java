package app.alarm.core;

import android.content.DialogInterface;

import com.evdevia.alarmbow.SetAlarmX;

/**
 * Deletes the alarm once confirmed; the result is 4 with the deleted id.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	public final SetAlarmX x;

	public ConfirmDeleteListener(SetAlarmX x) {
		this.x = x;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SetAlarmX.deleteAlarm(x);
		SetAlarmX.putResult(x, 4, x.alarm.id, 0);
		x.finish();
	}
}
