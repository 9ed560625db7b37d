/*
 * Robolectric tests that send alarm-clock intents to HandleApiCalls and then check the alarms
 * table through the content resolver, the latest toast and the next activity started on the
 * application. Every intent goes through send, so the activity's posted work is done before any
 * assertion. The widget test checks that clicking each provider widget opens the alarm list.
 */
package com.evdevia.alarmbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.AlarmClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import app.alarm.core.Alarm;
import b.b.a.AlarmHelper;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() takes the activity through create, start and resume. Idling the main looper then
	 * runs whatever it posted, so the stored rows and the toast exist before the caller reads
	 * them.
	 */
	private HandleApiCalls send(Intent intent) {
		HandleApiCalls calls = Robolectric.buildActivity(HandleApiCalls.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return calls;
	}

	/**
	 * No selection is given, so the count covers every stored alarm.
	 */
	private Cursor alarms() {
		return app.getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.QUERY_COLUMNS, null, null, null);
	}

	@Test
	public void setAlarmStoresOneOnTheHourAndTurnsAnEqualOneOn() {
		// Only the hour is given. The rest of the test expects minute 0, the alarm turned on, no
		// repeat days (mask 0), a toast naming the time left, and the activity finishing.
		HandleApiCalls calls = send(new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 7));
		Cursor c = alarms();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Alarm alarm = new Alarm(c);
		assertEquals(7, alarm.hour);
		assertEquals(0, alarm.minutes);
		assertTrue(alarm.enabled);
		assertEquals(0, alarm.daysOfWeek.mask);
		assertEquals(AlarmHelper.timeUntilAlarmText(app, AlarmHelper.nextAlarmTime(alarm)), ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isFinishing());

		// The alarm is turned off first, so the count of 1 below shows that an identical request
		// turns the stored alarm back on rather than adding a second row. With EXTRA_SKIP_UI
		// false, the alarm list is also opened.
		AlarmHelper.enableAlarm(app, alarm.id, false);
		send(new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 7).putExtra(AlarmClock.EXTRA_MINUTES, 0)
				.putExtra(AlarmClock.EXTRA_SKIP_UI, false));
		c = alarms();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(new Alarm(c).enabled);
		assertEquals(com.evdevia.alarmbow.AlarmClock.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void invalidTimeShowsTheErrorAndStoresNothing() {
		// Hour 25 is outside the range of a day.
		send(new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 25).putExtra(AlarmClock.EXTRA_MINUTES, 0));
		assertEquals(0, alarms().getCount());
		assertEquals("Alarm not set: Invalid time.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showAlarmsOpensTheList() {
		send(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		assertEquals(com.evdevia.alarmbow.AlarmClock.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetsShowTheLayoutWhoseClickOpensTheList() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two widgets are created with the widget layout, and clicking the root view of each must
		// start the list activity.
		int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 2);
		for (int id : ids) {
			widgets.getViewFor(id).findViewById(R.id.widget).performClick();
			assertEquals(com.evdevia.alarmbow.AlarmClock.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
