/*
 * Holds the shared logic for storing and scheduling alarms, plus small helpers for API levels,
 * preferences, time text and resource URIs. Writes go through the alarm content provider. After
 * each change, setNextAlert scans every enabled alarm, compares it with any pending snooze kept in
 * the default preferences, and gives only the earliest to AlarmManager as one shared broadcast. A
 * snooze is dropped when its alarm is turned off or when a newly scheduled alarm would ring before
 * it.
 */
package b.b.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.alarm.core.Alarm;
import com.evdevia.alarmbow.AlarmClock;
import com.evdevia.alarmbow.R;

import java.util.Calendar;

/**
 * The app's own helpers: API levels, settings, time formatting, and storing and scheduling alarms.
 * The snooze in force is the alarm id and time kept under SNOOZE_ID and SNOOZE_TIME in
 * getPreferences(Context).
 */
public class AlarmHelper {
	public static final String SNOOZE_ID = "snooze_id";
	public static final String SNOOZE_TIME = "snooze_time";

	public static boolean atLeastLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean atLeastMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean atLeastOreo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Intent alarmListIntent(Context context) {
		return new Intent(context, AlarmClock.class);
	}

	public static Uri rawResourceUri(Context context, int resId) {
		// Builds an android.resource URI from the package name and the numeric resource id.
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
	}

	public static String formatTime(Context context, Calendar cal) {
		return android.text.format.DateFormat.getTimeFormat(context).format(cal.getTime());
	}

	/** "Alarm set for 1 day, 2 hours, 5 minutes from now." */
	public static String timeUntilAlarmText(Context context, long timeInMs) {
		// Integer division drops the leftover seconds, and a time already past gives zero or less.
		long minutes = (timeInMs - System.currentTimeMillis()) / 60000;
		Resources res = context.getResources();
		String text = "";
		int[] ids = {R.plurals.days, R.plurals.hours, R.plurals.minutes};
		// Splits the minutes into days, hours and minutes; for example, 1565 minutes gives 1 day,
		// 26 % 24 = 2 hours and 5 minutes.
		int[] parts = {(int) (minutes / 1440), (int) (minutes / 60 % 24), (int) (minutes % 60)};
		for (int i = 0; i < 3; i++) {
			// Zero parts are skipped, so 120 minutes shows only the hours part.
			if (parts[i] > 0) {
				text += (text.isEmpty() ? "" : ", ") + res.getQuantityString(ids[i], parts[i], parts[i]);
			}
		}
		// When every part is zero or less, as for a time under a minute away or already past, the
		// less-than-a-minute text fills the message.
		return res.getString(R.string.alarm_set, text.isEmpty() ? res.getString(R.string.less_than_a_minute) : text);
	}

	/** Next time the alarm rings: today or the first following repeat day. */
	public static long nextAlarmTime(Alarm alarm) {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
		cal.set(Calendar.MINUTE, alarm.minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as past and moves to tomorrow.
		if (cal.getTimeInMillis() <= now) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// A mask of 0 skips this loop and keeps the one-shot time. For example, on a Wednesday at
		// 08:00 an alarm set for 07:30 on Mondays starts at Thursday 07:30, then steps through
		// Friday, Saturday and Sunday to Monday 07:30.
		while (alarm.daysOfWeek.mask != 0 && !alarm.daysOfWeek.isSet(Alarm.DaysOfWeek.dayOf(cal))) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		return cal.getTimeInMillis();
	}

	/**
	 * _id is left out so the database assigns it on insert; a null alert is stored as a null
	 * column, which Alarm(Cursor) reads back as null.
	 */
	public static ContentValues toContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.AlarmColumns.HOUR, alarm.hour);
		values.put(Alarm.AlarmColumns.MINUTES, alarm.minutes);
		values.put(Alarm.AlarmColumns.DAYS_OF_WEEK, alarm.daysOfWeek.mask);
		values.put(Alarm.AlarmColumns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.AlarmColumns.LABEL, alarm.label);
		values.put(Alarm.AlarmColumns.ALERT, alarm.alert == null ? null : alarm.alert.toString());
		values.put(Alarm.AlarmColumns.SNOOZE, alarm.snooze);
		return values;
	}

	/** Stores a new alarm, sets its id and schedules; returns its next time. */
	public static long addAlarm(Context context, Alarm alarm) {
		Uri uri = context.getContentResolver().insert(Alarm.AlarmColumns.CONTENT_URI, toContentValues(alarm));
		// The id comes from the URI the provider returns and is set before scheduling, so later
		// edits refer to the stored row.
		alarm.id = (int) ContentUris.parseId(uri);
		long timeInMs = nextAlarmTime(alarm);
		// A disabled alarm never rings, so it must not push out a pending snooze.
		if (alarm.enabled) {
			dropSnoozeIfLater(context, timeInMs);
		}
		setNextAlert(context);
		return timeInMs;
	}

	/** Turns a stored alarm on or off and schedules; returns its next time, 0 when it is off. */
	public static long enableAlarm(Context context, int id, boolean enabled) {
		Uri uri = ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, id);
		ContentValues values = new ContentValues();
		values.put(Alarm.AlarmColumns.ENABLED, enabled ? 1 : 0);
		// The row is updated first so that setNextAlert, which queries enabled rows, sees the new
		// state.
		context.getContentResolver().update(uri, values, null, null);
		long timeInMs = 0;
		if (!enabled) {
			// Otherwise a snooze belonging to the alarm being turned off would still make it ring.
			dropSnoozeOfAlarm(context, id);
		} else {
			Cursor c = context.getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.QUERY_COLUMNS, "_id=?",
					new String[] {String.valueOf(id)}, null);
			// When no row has this id, timeInMs stays 0 and only the rescheduling happens.
			if (c.moveToFirst()) {
				timeInMs = nextAlarmTime(new Alarm(c));
				dropSnoozeIfLater(context, timeInMs);
			}
			c.close();
		}
		setNextAlert(context);
		return timeInMs;
	}

	/** Drops the snooze when it belongs to this alarm. */
	public static void dropSnoozeOfAlarm(Context context, int id) {
		if (getPreferences(context).getInt(SNOOZE_ID, -1) == id) {
			getPreferences(context).edit().remove(SNOOZE_ID).remove(SNOOZE_TIME).apply();
		}
	}

	/** Drops the snooze when an alarm at timeInMs comes first. */
	public static void dropSnoozeIfLater(Context context, long timeInMs) {
		// When no snooze is stored, the default Long.MAX_VALUE makes this test pass for any time,
		// and the removes do nothing.
		if (timeInMs < getPreferences(context).getLong(SNOOZE_TIME, Long.MAX_VALUE)) {
			getPreferences(context).edit().remove(SNOOZE_ID).remove(SNOOZE_TIME).apply();
		}
	}

	/**
	 * Sets the next enabled alarm, or the snooze when it comes first, with AlarmManager; cancels
	 * when there is neither.
	 */
	public static void setNextAlert(Context context) {
		// Starts from the snooze, or from Long.MAX_VALUE and id -1 when there is none, and then
		// keeps whichever enabled alarm is earlier.
		int id = getPreferences(context).getInt(SNOOZE_ID, -1);
		long next = getPreferences(context).getLong(SNOOZE_TIME, Long.MAX_VALUE);
		Cursor c = context.getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI,
				Alarm.AlarmColumns.QUERY_COLUMNS, "enabled=1", null, null);
		while (c.moveToNext()) {
			Alarm alarm = new Alarm(c);
			long timeInMs = nextAlarmTime(alarm);
			// Only a strictly earlier time wins, so on a tie the snooze or the first alarm read
			// keeps its place.
			if (timeInMs < next) {
				next = timeInMs;
				id = alarm.id;
			}
		}
		c.close();
		Intent alert = new Intent("com.evdevia.alarmbow.ALARM_ALERT").setPackage(context.getPackageName());
		alert.putExtra("com.evdevia.alarmbow.ALARM_ID_EXTRA", id);
		// Request code 0 and a fixed action make every call address the same PendingIntent, and
		// FLAG_UPDATE_CURRENT puts the new id into it, so each call replaces the one pending
		// alert.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Long.MAX_VALUE means there is neither a snooze nor an enabled alarm, so the pending
		// alert is cancelled.
		if (next == Long.MAX_VALUE) {
			am.cancel(pi);
		} else if (atLeastLollipop()) {
			// setAlarmClock is used here, and its show intent opens the alarm list.
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(next, PendingIntent.getActivity(context, 0, alarmListIntent(context), 0)), pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, next, pi);
		}
	}
}
