package app.alarm.core;

import android.view.View;

import com.evdevia.alarmbow.SetAlarmX;

public class SaveClickListener implements View.OnClickListener {
	public final SetAlarmX x;

	public SaveClickListener(SetAlarmX x) {
		this.x = x;
	}

	@Override
	public void onClick(View v) {
		SetAlarmX.saveAlarm(x);
		x.finish();
	}
}
