/*
 * A tap only asks SetAlarmX.confirmDelete to confirm; ConfirmDeleteListener does the actual
 * deletion.
 */
package app.alarm.core;

import android.view.View;

import com.evdevia.alarmbow.SetAlarmX;

public class DeleteClickListener implements View.OnClickListener {
	public final SetAlarmX activity;

	public DeleteClickListener(SetAlarmX activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetAlarmX.confirmDelete(activity);
	}
}
