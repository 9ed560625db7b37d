/*
 * Handles the platform AlarmClock intents without setting a layout of its own. ACTION_SHOW_ALARMS
 * opens the alarm list. ACTION_SET_ALARM validates the requested time, then either enables an
 * existing one-time alarm at that hour and minute or, when none matches, creates a BillingHelper
 * whose listener calls saveAlarm once purchases are reported. saveAlarm reads alarmHour,
 * alarmMinute, skipUi and resolver, so onCreate sets them before the helper is created. Results
 * appear as a Toast and, during a voice interaction on Marshmallow and later, through the
 * VoiceInteractor.
 */
package com.evdevia.alarmbow;

import android.app.Activity;
import android.app.VoiceInteractor;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.widget.Toast;

import b.b.a.AlarmHelper;

import app.alarm.core.Alarm;
import app.alarm.core.billing.BillingHelper;
import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.List;

/**
 * API call interception activity.
 */
public class HandleApiCalls extends Activity {
	public int				alarmHour;
	public int				alarmMinute;
	public boolean			skipUi;
	public boolean			handled;
	public BillingHelper	billing;

	public ContentResolver	resolver;

	private class PremiumListener implements BillingHelper.BillingListener {

		@Override
		public void onBillingConnected() {
		}

		@Override
		public void onMessage(String message) {
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.getSku().equals("premium_upgrade")) {
					handled = true;
					break;
				}
			}
			saveAlarm(HandleApiCalls.this);
		}

		@Override
		public void citrus() {
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	Interface implementations
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent == null ? null : intent.getAction();
		if (action == null) {
			return;
		}
		handled = true;
		switch (action) {
			case AlarmClock.ACTION_SET_ALARM:
				alarmHour = intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1);
				// A missing hour defaults to -1 and fails the check below. A missing minute
				// means on the hour.
				alarmMinute = intent.getIntExtra(AlarmClock.EXTRA_MINUTES, 0);
				// Out-of-range input such as hour 24 or minute 60 opens the alarm list, shows
				// invalid_time and ends the activity.
				if (alarmHour < 0 || alarmHour > 23 || alarmMinute < 0 || alarmMinute > 59) {
					startActivity(AlarmHelper.alarmListIntent(this));
					showError(getString(R.string.invalid_time));
					finish();
					return;
				}
				// With no skip-UI extra the default is true, so the alarm list is not opened
				// afterwards.
				skipUi = intent.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, true);
 
				resolver = getContentResolver();
				String args[] = {String.valueOf(alarmHour), String.valueOf(alarmMinute)};
				// Only alarms with an empty repeat mask (daysofweek=0) match, and only the first
				// row is used; e.g. 07:30 matches a one-time 07:30 alarm but not a weekday 07:30
				// alarm.
				Cursor c = resolver.query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.QUERY_COLUMNS, "hour=? AND minutes=? AND daysofweek=0", args, null);
				Alarm alarm = null;

				if (c != null) {
					if (c.moveToFirst()) {
						alarm = new Alarm(c);
					}
					c.close();
				}

				if (alarm == null) {
					// No match: the new alarm is saved from PremiumListener.onPurchasesUpdated, so
					// this activity stays open until billing reports purchases.
					billing = new BillingHelper(this, new PremiumListener());
				} else {
					long timeInMs = AlarmHelper.enableAlarm(this, alarm.id, true);
					if (!skipUi) {
						startActivity(AlarmHelper.alarmListIntent(this));
					}
					showConfirmation(alarmHour, alarmMinute, timeInMs);
					finish();
				}
				break;
			case AlarmClock.ACTION_SHOW_ALARMS:
				// No break: after starting the list this case falls into default and finishes, as
				// any other action does.
				startActivity(AlarmHelper.alarmListIntent(this));
			default:
				finish();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the billing helper when one was created for a new alarm.
		if (billing != null) {
			billing.release();
		}
		super.onDestroy();
	}

	public void citrus() {
	}

	///////////////////////////////////////////////////////////////////////////
	//	Helper methods
	///////////////////////////////////////////////////////////////////////////

	public static void saveAlarm(HandleApiCalls calls) {
		// alarm count limit, disabled
		if (1 == 0) {
			Uri uri = Alarm.AlarmColumns.CONTENT_URI;
			String[] projection = {"COUNT(*) AS count"};
			int count = 0;
			Cursor cursor = calls.resolver.query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
			if (count >= 5) {
				calls.startActivity(AlarmHelper.alarmListIntent(calls));
				calls.showError(calls.getString(R.string.please_upgrade));
				calls.finish();
				return;
			}
		}

		Alarm alarm = new Alarm();
		alarm.hour = calls.alarmHour;
		alarm.minutes = calls.alarmMinute;
		alarm.enabled = true;
		// addAlarm returns a time in milliseconds that showConfirmation turns into the time-until
		// text.
		final long timeInMs = AlarmHelper.addAlarm(calls, alarm);
		if (!calls.skipUi) {
			calls.startActivity(AlarmHelper.alarmListIntent(calls));
		}
		calls.showConfirmation(calls.alarmHour, calls.alarmMinute, timeInMs);
		calls.finish();
	}

	public static boolean setHandled(HandleApiCalls calls, boolean handled) {
		calls.handled = handled;
		return true;
	}

	public final void showError(String reason) {
		// The reason follows the alarm_not_set text after a space. During a voice interaction the
		// combined text also aborts the voice request; the Toast is shown either way.
		String error = getString(R.string.alarm_not_set) + " " + reason;
		if (AlarmHelper.atLeastMarshmallow()) {
			VoiceInteractor interactor = getVoiceInteractor();
			if (isVoiceInteraction() && interactor != null) {
				VoiceInteractor.Prompt prompt = new VoiceInteractor.Prompt(error);
				interactor.submitRequest(new VoiceInteractor.AbortVoiceRequest(prompt, null));
			}
		}
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	public final void showConfirmation(int hour, int minute, long timeInMs) {
		String message;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		// The requested hour and minute on today's date are formatted for the voice prompt only;
		// the Toast shows the text derived from timeInMs instead.
		message = getString(R.string.alarm_is_set, AlarmHelper.formatTime(this, cal));
		if (AlarmHelper.atLeastMarshmallow()) {
			VoiceInteractor interactor = getVoiceInteractor();
			if (isVoiceInteraction() && interactor != null) {
				VoiceInteractor.Prompt prompt = new VoiceInteractor.Prompt(message);
				interactor.submitRequest(new VoiceInteractor.CompleteVoiceRequest(prompt, null));
			}
		}
		Toast.makeText(this, AlarmHelper.timeUntilAlarmText(this, timeInMs), Toast.LENGTH_LONG).show();
	}

}
