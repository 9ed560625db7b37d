package app.alarm.core;

import android.view.View;

import com.evdevia.alarmbow.SetAlarmX;

public class DeleteClickListener implements View.OnClickListener {
	public final SetAlarmX x;

	public DeleteClickListener(SetAlarmX x) {
		this.x = x;
	}

	@Override
	public void onClick(View v) {
		SetAlarmX.confirmDelete(x);
	}
}
