/*
 * Lists every stored alarm with its time, repeat days, label and an on/off box, and opens
 * SetAlarmX for a new alarm or a tapped one. The list's cursor stays open for the activity's
 * lifetime and is refreshed by the provider's change notices. Toggling a box writes through
 * AlarmHelper.enableAlarm, which also reschedules. Results from SetAlarmX carry the next ring time
 * for a toast. A BillingHelper fills premium, which is passed on to the settings screen.
 */
package com.evdevia.alarmbow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.alarm.core.Alarm;
import app.alarm.core.billing.BillingHelper;
import b.b.a.AlarmHelper;
import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.List;

/**
 * The alarm list: the launcher's screen.
 */
public class AlarmClock extends AppCompatActivity implements BillingHelper.BillingListener {
	public BillingHelper	billing;
	public boolean			premium;
	public CursorAdapter	adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) toolbar.findViewById(R.id.toolbar_plus_title)).setText(R.string.app_name);

		// No sort order is given, so the provider's default order of hour then minutes applies.
		Cursor cursor = getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.QUERY_COLUMNS, null, null, null);
		// The cursor is queried again whenever the provider reports a change.
		adapter = new ResourceCursorAdapter(this, R.layout.alarm_row, cursor, CursorAdapter.FLAG_AUTO_REQUERY) {
			@Override
			public void bindView(View view, Context context, Cursor c) {
				// Row views are reused, so the row data and the click listener are set again on
				// every bind; each listener captures the alarm of its own row.
				final Alarm alarm = new Alarm(c);
				// Only the hour and minute are set; the date and seconds stay at the current time,
				// and the time format does not show them.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
				cal.set(Calendar.MINUTE, alarm.minutes);
				((TextView) view.findViewById(R.id.time)).setText(AlarmHelper.formatTime(context, cal));
				((TextView) view.findViewById(R.id.days)).setText(alarm.daysOfWeek.toString(context));
				((TextView) view.findViewById(R.id.label)).setText(alarm.label);
				CheckBox enabled = view.findViewById(R.id.enabled);
				enabled.setChecked(alarm.enabled);
				enabled.setOnClickListener(v -> {
					boolean on = ((CheckBox) v).isChecked();
					long timeInMs = AlarmHelper.enableAlarm(AlarmClock.this, alarm.id, on);
					// Turning the box on shows a toast with the time until the alarm; turning it
					// off returns 0 and shows no toast.
					if (on) {
						Toast.makeText(AlarmClock.this, AlarmHelper.timeUntilAlarmText(AlarmClock.this, timeInMs), Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		ListView list = findViewById(R.id.alarms);
		list.setAdapter(adapter);
		// The tapped row is passed to SetAlarmX as a parcelled Alarm. Request code 0 is shared
		// with adding, because onActivityResult only reads the result's extra.
		list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(new Intent(this, SetAlarmX.class)
				.putExtra("com.evdevia.alarmbow.ALARM_INTENT_EXTRA", new Alarm((Cursor) adapter.getItem(position))), 0));

		billing = new BillingHelper(this, this);
	}

	@Override
	public void onDestroy() {
		// Billing is released first so that a late connection callback finds no listener; the
		// adapter's cursor is closed here because this activity opened it.
		billing.release();
		adapter.getCursor().close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.add_alarm).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 0, R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivityForResult(new Intent(this, SetAlarmX.class), 0);
		} else {
			// Any item other than add opens the settings, passing the premium flag known so far.
			startActivity(new Intent(this, SettingsX.class).putExtra("com.evdevia.alarmbow.PREMIUM_EXTRA", premium));
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or a result without the extra, gives 0 and shows no toast.
		long timeInMs = data == null ? 0 : data.getLongExtra("com.evdevia.alarmbow.TIME_IN_MS_EXTRA", 0);
		if (timeInMs > 0) {
			Toast.makeText(this, AlarmHelper.timeUntilAlarmText(this, timeInMs), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBillingConnected() {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			// |= keeps premium true once any purchase of "premium_upgrade" has been seen.
			premium |= purchase.getSku().equals("premium_upgrade");
		}
	}

	@Override
	public void citrus() {
	}
}
