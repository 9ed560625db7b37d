/*
 * Drives the alarm list and edit screens under Robolectric against the real provider, and checks
 * both the screens and the stored rows. Helpers open AlarmClock, replay the intent it started into
 * SetAlarmX, read rows back by id, and store a disabled Tuesday alarm labelled "Work". The tests
 * then assert on stored rows, result intents, toasts and whether the activity is finishing.
 */
package com.evdevia.alarmbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.alarm.core.Alarm;
import b.b.a.AlarmHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

	static AlarmClock list() {
		return Robolectric.setupActivity(AlarmClock.class);
	}

	/** Opens SetAlarmX with the intent that the list started it with. */
	static ActivityController<SetAlarmX> setAlarm(AlarmClock list) {
		// getNextStartedActivityForResult takes the recorded start, so a test that needs the
		// intent again must peek at it first.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(SetAlarmX.class.getName(), started.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views and fragment
		// exist when it returns.
		return Robolectric.buildActivity(SetAlarmX.class, started).setup();
	}

	static SetAlarmX.AlarmEditFragment fragment(SetAlarmX activity) {
		return (SetAlarmX.AlarmEditFragment) activity.getSupportFragmentManager().findFragmentByTag("setAlarmFragment");
	}

	static Alarm stored(int id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI,
				Alarm.AlarmColumns.QUERY_COLUMNS, "_id=?", new String[] {String.valueOf(id)}, null);
		// Returns null when no row has this id, which the delete test relies on.
		Alarm alarm = c.moveToFirst() ? new Alarm(c) : null;
		c.close();
		return alarm;
	}

	static Alarm storedDisabled() {
		// 0b10 sets bit 1, which is Tuesday; because the alarm is disabled, adding it leaves any
		// snooze in place.
		Alarm alarm = SchedulingTest.alarmIn(60, 0b10);
		alarm.label = "Work";
		alarm.enabled = false;
		AlarmHelper.addAlarm(RuntimeEnvironment.getApplication(), alarm);
		return alarm;
	}

	/** Opens the list, taps its only alarm and returns SetAlarmX as the tap opens it. */
	static ActivityController<SetAlarmX> editOnlyAlarm() {
		AlarmClock list = list();
		ListView alarms = list.findViewById(R.id.alarms);
		// A ListView builds its child rows only after layout, and getChildAt(0) needs them.
		alarms.layout(0, 0, 480, 800);
		// Taps the first row, which is the stored alarm when it is the only one.
		alarms.performItemClick(alarms.getChildAt(0), 0, 0);
		return setAlarm(list);
	}

	@Test
	public void listShowsStoredAlarmAndItsCheckboxTurnsItOff() {
		// 0b101 sets bits 0 and 2, which the row shows as "Mon, Wed" in an English locale.
		Alarm alarm = SchedulingTest.alarmIn(60, 0b101);
		alarm.label = "Gym";
		AlarmHelper.addAlarm(RuntimeEnvironment.getApplication(), alarm);
		ListView alarms = list().findViewById(R.id.alarms);
		alarms.layout(0, 0, 480, 800);
		TextView days = alarms.getChildAt(0).findViewById(R.id.days);
		assertEquals("Mon, Wed", days.getText().toString());
		assertEquals("Gym", ((TextView) alarms.getChildAt(0).findViewById(R.id.label)).getText().toString());

		CheckBoxPlus enabled = alarms.getChildAt(0).findViewById(R.id.enabled);
		assertTrue(enabled.isChecked());
		// The click goes through enableAlarm(false), so the stored row is turned off.
		enabled.performClick();
		assertFalse(stored(alarm.id).enabled);
	}

	@Test
	public void newAlarmIsSavedEnabledWithResultOneAndTheListToastsIt() {
		AlarmClock list = list();
		list.onOptionsItemSelected(new RoboMenuItem(1));
		// The intent is peeked at rather than taken, so setAlarm can still take it and
		// receiveResult can later reply to it.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		SetAlarmX activity = setAlarm(list).get();
		activity.findViewById(R.id.btn_save).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(1, result.getIntExtra("com.evdevia.alarmbow.RESULT_EXTRA", 0));
		Alarm alarm = stored(result.getIntExtra("com.evdevia.alarmbow.ALARM_ID_EXTRA", 0));
		assertTrue(alarm.enabled);
		assertEquals(10, alarm.snooze);
		long timeInMs = result.getLongExtra("com.evdevia.alarmbow.TIME_IN_MS_EXTRA", 0);
		assertEquals(AlarmHelper.nextAlarmTime(alarm), timeInMs);
		assertTrue(activity.isFinishing());

		// Feeds the result back to the list, whose onActivityResult shows a toast with the time
		// until the alarm.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(AlarmHelper.timeUntilAlarmText(list, timeInMs), ShadowToast.getTextOfLatestToast());
		// Runs pending main-thread work, such as the adapter's requery after the insert notice,
		// before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.alarms)).getCount());
	}

	@Test
	public void editTurnsAlarmOnOnlyWhenTimeOrRepeatChanged() {
		Alarm alarm = storedDisabled();
		SetAlarmX activity = editOnlyAlarm().get();
		fragment(activity).labelPref.setText("Late");
		activity.findViewById(R.id.btn_save).performClick();
		// Changing only the label saves the row without setting a result and leaves the alarm off.
		assertNull(shadowOf(activity).getResultIntent());
		assertFalse(stored(alarm.id).enabled);
		assertEquals("Late", stored(alarm.id).label);

		activity = editOnlyAlarm().get();
		// Calls setTime directly instead of going through the picker dialog.
		fragment(activity).setTime(6, 15);
		activity.findViewById(R.id.btn_save).performClick();
		// Result 2 marks a saved edit that turned the alarm on.
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("com.evdevia.alarmbow.RESULT_EXTRA", 0));
		assertTrue(stored(alarm.id).enabled);
		assertEquals(15, stored(alarm.id).minutes);
	}

	@Test
	public void deleteOnceConfirmedRemovesTheAlarm() {
		Alarm alarm = storedDisabled();
		SetAlarmX activity = editOnlyAlarm().get();
		activity.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main-thread work queued by the dialog finish before the row is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored(alarm.id));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unsavedEditSurvivesRecreation() {
		storedDisabled();
		ActivityController<SetAlarmX> controller = editOnlyAlarm();
		SetAlarmX.AlarmEditFragment fragment = fragment(controller.get());
		fragment.onPreferenceTreeClick(fragment.timePref);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picks 05:45 in the dialog that a tap on the time row opens; the positive button hands
		// the time to the fragment.
		picker.updateTime(5, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// recreate destroys and rebuilds the activity, so the minute and the label must come back
		// from saved state.
		SetAlarmX activity = controller.recreate().get();
		assertEquals(45, fragment(activity).minute);
		assertEquals("Work", fragment(activity).labelPref.getText());
	}
}
