package com.evdevia.alarmbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.core.Alarm;
import b.b.a.C;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

	static Alarm alarmIn(int minutes, int repeatMask) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);
		Alarm alarm = new Alarm();
		alarm.hour = cal.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = cal.get(Calendar.MINUTE);
		alarm.daysOfWeek = new Alarm.DaysOfWeek(repeatMask);
		alarm.enabled = true;
		return alarm;
	}

	private static long minutesUntil(Alarm alarm) {
		return (C.a(alarm) - System.currentTimeMillis() + 59999) / 60000;
	}

	@Test
	public void nextTimeIsLaterTodayTomorrowOrTheNextRepeatDay() {
		assertEquals(2, minutesUntil(alarmIn(2, 0)));
		assertEquals(24 * 60 - 2, minutesUntil(alarmIn(-2, 0)));
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		assertEquals(3 * 24 * 60 - 2, minutesUntil(alarmIn(-2, 1 << Alarm.DaysOfWeek.dayOf(inThreeDays))));
	}

	@Test
	public void storedAlarmIsScheduledAndTurningItOffCancels() {
		Alarm alarm = alarmIn(30, 0);
		long timeInMs = C.a(context, alarm);
		assertTrue(alarm.id > 0);
		assertEquals(timeInMs, alarmManager.getNextAlarmClock().getTriggerTime());

		assertEquals(0, C.a(context, alarm.id, false));
		assertNull(alarmManager.getNextAlarmClock());
	}

	@Test
	public void snoozeRingsFirstUntilItsAlarmChangesOrAnEarlierOneIsSet() {
		Alarm alarm = alarmIn(60, 0);
		C.a(context, alarm);
		long snooze = System.currentTimeMillis() + 5 * 60000;
		C.e(context).edit().putInt(C.SNOOZE_ID, alarm.id).putLong(C.SNOOZE_TIME, snooze).commit();
		C.h(context);
		assertEquals(snooze, alarmManager.getNextAlarmClock().getTriggerTime());

		C.b(context, alarm.id);
		C.h(context);
		assertEquals(C.a(alarm), alarmManager.getNextAlarmClock().getTriggerTime());

		C.e(context).edit().putInt(C.SNOOZE_ID, alarm.id).putLong(C.SNOOZE_TIME, snooze).commit();
		long earlier = C.a(context, alarmIn(2, 0));
		assertEquals(earlier, alarmManager.getNextAlarmClock().getTriggerTime());
		assertEquals(-1, C.e(context).getInt(C.SNOOZE_ID, -1));
	}
}
