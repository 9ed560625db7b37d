/*
 * Tests for how AlarmHelper computes the next ring time and hands it to AlarmManager, read back
 * through getNextAlarmClock. Alarms are built relative to the current clock by alarmIn, so the
 * expected numbers hold at any time of day. The snooze test writes the snooze id and time straight
 * into AlarmHelper's preferences, then calls setNextAlert to reschedule.
 */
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
import b.b.a.AlarmHelper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

	/**
	 * Sets the alarm to now plus the given minutes, keeping only the hour and minute, so the
	 * seconds are dropped. Negative minutes give a time already passed today. The alarm is not
	 * stored and has no id.
	 */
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

	/**
	 * Rounds the remaining time up to whole minutes. Because the alarm has no seconds, the gap
	 * falls just short of the intended minutes. At 10:00:40, alarmIn(2, 0) rings at 10:02, which
	 * is 80000 ms away, and (80000 + 59999) / 60000 gives 2.
	 */
	private static long minutesUntil(Alarm alarm) {
		return (AlarmHelper.nextAlarmTime(alarm) - System.currentTimeMillis() + 59999) / 60000;
	}

	@Test
	public void nextTimeIsLaterTodayTomorrowOrTheNextRepeatDay() {
		assertEquals(2, minutesUntil(alarmIn(2, 0)));
		// A time two minutes in the past has gone for today, so the next ring is tomorrow.
		assertEquals(24 * 60 - 2, minutesUntil(alarmIn(-2, 0)));
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		// The only repeat bit is the weekday three days ahead, so tomorrow and the day after are
		// skipped.
		assertEquals(3 * 24 * 60 - 2, minutesUntil(alarmIn(-2, 1 << Alarm.DaysOfWeek.dayOf(inThreeDays))));
	}

	@Test
	public void storedAlarmIsScheduledAndTurningItOffCancels() {
		Alarm alarm = alarmIn(30, 0);
		// addAlarm stores the alarm, fills in its id and returns the trigger time it scheduled.
		long timeInMs = AlarmHelper.addAlarm(context, alarm);
		assertTrue(alarm.id > 0);
		assertEquals(timeInMs, alarmManager.getNextAlarmClock().getTriggerTime());

		assertEquals(0, AlarmHelper.enableAlarm(context, alarm.id, false));
		assertNull(alarmManager.getNextAlarmClock());
	}

	@Test
	public void snoozeRingsFirstUntilItsAlarmChangesOrAnEarlierOneIsSet() {
		Alarm alarm = alarmIn(60, 0);
		AlarmHelper.addAlarm(context, alarm);
		long snooze = System.currentTimeMillis() + 5 * 60000;
		// commit() writes synchronously, so setNextAlert reads the snooze, which is due before the
		// alarm's 60 minutes.
		AlarmHelper.getPreferences(context).edit().putInt(AlarmHelper.SNOOZE_ID, alarm.id).putLong(AlarmHelper.SNOOZE_TIME, snooze).commit();
		AlarmHelper.setNextAlert(context);
		assertEquals(snooze, alarmManager.getNextAlarmClock().getTriggerTime());

		AlarmHelper.dropSnoozeOfAlarm(context, alarm.id);
		AlarmHelper.setNextAlert(context);
		assertEquals(AlarmHelper.nextAlarmTime(alarm), alarmManager.getNextAlarmClock().getTriggerTime());

		AlarmHelper.getPreferences(context).edit().putInt(AlarmHelper.SNOOZE_ID, alarm.id).putLong(AlarmHelper.SNOOZE_TIME, snooze).commit();
		// A new alarm due in 2 minutes comes before the 5-minute snooze. Adding it schedules that
		// alarm and clears the snooze id, which then reads as the default -1.
		long earlier = AlarmHelper.addAlarm(context, alarmIn(2, 0));
		assertEquals(earlier, alarmManager.getNextAlarmClock().getTriggerTime());
		assertEquals(-1, AlarmHelper.getPreferences(context).getInt(AlarmHelper.SNOOZE_ID, -1));
	}
}
