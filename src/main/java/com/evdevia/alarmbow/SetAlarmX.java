/*
 * Edits one alarm, either received as a Parcelable intent extra or created fresh when the extra is
 * absent. The activity keeps that original in alarm and hosts an AlarmEditFragment, tagged
 * "setAlarmFragment", which copies the alarm's fields into preferences and tracks edits. The save,
 * cancel and delete buttons hand the activity to listener classes that call back into the static
 * helpers: saveAlarm builds a new Alarm from the fragment, writes it through the content provider
 * and sets the activity result, while deleteAlarm removes the stored row after showDeleteDialog
 * confirms.
 */
package com.evdevia.alarmbow;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import b.b.a.AlarmHelper;

import app.alarm.core.Alarm;
import app.alarm.core.CancelClickListener;
import app.alarm.core.ConfirmDeleteListener;
import app.alarm.core.DeleteClickListener;
import app.alarm.core.LabelChangeListener;
import app.alarm.core.RepeatChangeListener;
import app.alarm.core.SaveClickListener;
import app.alarm.core.SnoozeChangeListener;
import app.alarm.core.TimeDialogs;

import java.util.Calendar;

/**
 * Set Alarm X activity.
 */
public class SetAlarmX extends AppCompatActivity {
	/**
	 * The alarm as opened, kept so saveAlarm can compare the edited time and repeat against it.
	 */
	public Alarm		alarm;			//target alarm
	/**
	 * True when no alarm extra arrived; decides the delete button and the result code.
	 */
	public boolean	isNew;	//new alarm?

	///////////////////////////////////////////////////////////////////////////
	//	Interface implementations
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_x);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		Intent i = getIntent();
		alarm = i.getParcelableExtra("com.evdevia.alarmbow.ALARM_INTENT_EXTRA");
		isNew = alarm == null;
		if (isNew) {
			alarm = new Alarm();
		}
		// A snooze of -1 is replaced by the snooze_duration setting, "10" when unset, before the
		// fragment copies it.
		if (alarm.snooze == -1) {
			alarm.snooze = Integer.parseInt(AlarmHelper.getPreferences(this).getString("snooze_duration", "10"));
		}

		TextView title = toolbar.findViewById(R.id.toolbar_plus_title);
		title.setText(getString(isNew ? R.string.set_alarm_title : R.string.edit_alarm_title));

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			//load alarm preferences fragment
			Fragment fragment = new AlarmEditFragment();
			Bundle args = new Bundle();
			args.putParcelable("com.evdevia.alarmbow.ALARM_INTENT_EXTRA", alarm);
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main, fragment, "setAlarmFragment");
			transaction.commit();
		}

		Button save = findViewById(R.id.btn_save);
		Button cancel = findViewById(R.id.btn_cancel);
		Button delete = findViewById(R.id.btn_delete);
		save.setOnClickListener(new SaveClickListener(this));
		cancel.setOnClickListener(new CancelClickListener(this));
		// New alarms get no delete button and no delete listener.
		if (isNew) {
			delete.setEnabled(false);	//hide delete for new alarms
			delete.setVisibility(View.GONE);
		}
		else {
			delete.setEnabled(true);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new DeleteClickListener(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void citrus() {
	}

	/**
	 * Alarm edit fragment class.
	 */
	public static class AlarmEditFragment extends PreferenceFragmentCompat implements TimeDialogs.TimeDialogListener {
		public Preference			timePref;
		public RepeatPreference		repeatPref;
		public EditTextPreference	labelPref;
		public SoundPreference		soundPref;
		public ListPreference		snoozePref;

		/**
		 * Working copies of values that have no preference of their own; buildAlarm reads them
		 * back, and setTime updates hour and minute.
		 */
		public int			alarmId;
		public int			hour;
		public int			minute;
		public boolean		enabled;

		///////////////////////////////////////////////////////////////////////////
		//	Interface implementations
		///////////////////////////////////////////////////////////////////////////

		public AlarmEditFragment() {
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			//set divider
			Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
			setDivider(divider);
			// The divider dimension is rounded to whole pixels, e.g. 1.5 becomes 2.
			setDividerHeight(Math.round(getResources().getDimension(R.dimen.divider_size)));
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.set_alarm_x, rootKey);
			Alarm alarm;
			// On first creation the alarm comes from the arguments. After recreation it comes from
			// onSaveInstanceState, which saves buildAlarm(), so unsaved edits survive.
			if (savedInstanceState == null) {
				Bundle args = getArguments();
				if (args == null) {
					args = Bundle.EMPTY;
				}
				alarm = args.getParcelable("com.evdevia.alarmbow.ALARM_INTENT_EXTRA");
			}
			else {
				alarm = savedInstanceState.getParcelable("alarm");
			}
			// When neither the arguments nor saved state hold an alarm, the activity is closed and
			// no preference is bound.
			if (alarm == null) {
				getActivity().finish();
				return;
			}

			timePref = findPreference("time");
			repeatPref = findPreference("repeat");
			labelPref = findPreference("label");
			soundPref = findPreference("sound");
			snoozePref = findPreference("snooze");

			alarmId = alarm.id;
			hour = alarm.hour;
			minute = alarm.minutes;
			enabled = alarm.enabled;

			repeatPref.setDaysOfWeek(alarm.daysOfWeek);
			labelPref.setText(alarm.label);
			soundPref.setRingtone(alarm.alert);
			// snoozePref holds its value as a string, so buildAlarm parses it back to an int.
			snoozePref.setValue(String.valueOf(alarm.snooze));

			updateTimeSummary(hour, minute);

			repeatPref.setOnPreferenceChangeListener(new RepeatChangeListener(this));
			labelPref.setOnPreferenceChangeListener(new LabelChangeListener(this));
			snoozePref.setOnPreferenceChangeListener(new SnoozeChangeListener(this));
		}

		public final void updateTimeSummary(int hour, int minute) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			timePref.setSummary(AlarmHelper.formatTime(getActivity(), cal));
		}

		@Override
		public boolean onPreferenceTreeClick(Preference preference) {
			switch (preference.getKey()) {
			case "time":
				// The fragment is passed as the TimeDialogListener whose setTime stores a new
				// time.
				TimeDialogs.show(this, hour, minute);
				return true;
			case "sound":
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
				// The picker offers a silent entry but no default entry, and opens at the
				// currently chosen sound.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundPref.getRingtoneUri());
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
				// On Marshmallow and later, storage read permission is requested alongside the
				// picker unless it is granted or a rationale is due, which the system reports
				// after an earlier denial; this request code 1 is for permissions, separate from
				// the activity request code.
				if (AlarmHelper.atLeastMarshmallow()) {
					boolean granted = getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
					boolean reject = shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
					//check if previously rejected
					if (!granted && !reject) {
						String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
						requestPermissions(permissions, 1);
					}
				}
				return true;
			default:
				return super.onPreferenceTreeClick(preference);
			}
		}

		public static RepeatPreference getRepeatPreference(AlarmEditFragment fragment) {
			return fragment.repeatPref;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only accepted picker results with data are used; the picked URI is null when silent
			// was chosen, and that null is passed on.
			if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
				return;
			}
			Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			soundPref.setRingtone(ringtone);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Current edits are saved here and restored in onCreatePreferences.
			outState.putParcelable("alarm", buildAlarm());
		}

		@Override
		public void setTime(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
			updateTimeSummary(hour, minute);
		}

		@Override
		public void citrus() {
		}

		///////////////////////////////////////////////////////////////////////////
		//	Helper methods
		///////////////////////////////////////////////////////////////////////////

		public Alarm buildAlarm() {
			// Builds a new Alarm on each call from the working fields and preferences; it serves
			// both saving and saved instance state.
			Alarm alarm = new Alarm();
			alarm.id = alarmId;
			alarm.hour = hour;
			alarm.minutes = minute;
			alarm.enabled = enabled;
			alarm.daysOfWeek = repeatPref.getDaysOfWeek();
			// The label is trimmed, so a label of only spaces is stored as empty.
			String label = labelPref.getText().trim();
			alarm.label = TextUtils.isEmpty(label) ? "" : label;
			alarm.alert = soundPref.getRingtoneUri();
			alarm.snooze = Integer.parseInt(snoozePref.getValue());
			return alarm;
		}

	}

	/**
	 * Show delete alarm confirmation dialog.
	 */
	public final void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm_delete_alarm));
		builder.setPositiveButton(R.string.delete, new ConfirmDeleteListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	///////////////////////////////////////////////////////////////////////////
	//	Helper methods
	///////////////////////////////////////////////////////////////////////////

	public static void saveAlarm(SetAlarmX activity) {
		// The fragment is found by the tag given in onCreate; the edited alarm comes from
		// buildAlarm.
		Alarm alarm = ((AlarmEditFragment) activity.getSupportFragmentManager().findFragmentByTag("setAlarmFragment")).buildAlarm();
		// a new alarm, or a changed time or repeat, gets enabled
		if (!activity.isNew) {
			if (alarm.hour != activity.alarm.hour || alarm.minutes != activity.alarm.minutes
					|| alarm.daysOfWeek.mask != activity.alarm.daysOfWeek.mask) {
				alarm.enabled = true;
			}
		} else {
			alarm.enabled = true;
		}
		long timeInMs;
		// An id of -1 is inserted through addAlarm; any other id updates its row and computes the
		// next trigger time, and, when enabled, drops this alarm's snooze and any snooze later
		// than that time before the next alert is rescheduled.
		if (alarm.id == -1) {
			timeInMs = AlarmHelper.addAlarm(activity, alarm);
		} else {
			ContentValues values = AlarmHelper.toContentValues(alarm);
			Uri uri = ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarm.id);
			activity.getContentResolver().update(uri, values, null, null);
			timeInMs = AlarmHelper.nextAlarmTime(alarm);
			if (alarm.enabled) {
				AlarmHelper.dropSnoozeOfAlarm(activity, alarm.id);
				AlarmHelper.dropSnoozeIfLater(activity, timeInMs);
			}
			AlarmHelper.setNextAlert(activity);
		}
		if (alarm.enabled) {
			// Only enabled alarms set a result. Codes: 1 for a new alarm, 2 for an edited alarm
			// that was disabled, 3 for one already enabled; e.g. moving a disabled alarm's time
			// gives 2.
			activity.setResultExtras(!activity.isNew ? (activity.alarm.enabled ? 3 : 2) : 1, alarm.id, timeInMs);
		}
	}

	public static void deleteAlarm(SetAlarmX activity) {
		int alarmId = activity.alarm.id;
		// An id of -1 has no stored row, so nothing is deleted or rescheduled.
		if (alarmId != -1) {
			AlarmHelper.dropSnoozeOfAlarm(activity, alarmId);
			Uri uri = ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, alarmId);
			activity.getContentResolver().delete(uri, null, null);
			AlarmHelper.setNextAlert(activity);
		}
	}

	public static void putResult(SetAlarmX activity, int result, int alarmId, long timeInMs) {
		activity.setResultExtras(result, alarmId, timeInMs);
	}

	public static void confirmDelete(SetAlarmX activity) {
		activity.showDeleteDialog();
	}

	public final void setResultExtras(int result, int alarmId, long timeInMs) {
		Intent intent = new Intent();
		intent.putExtra("com.evdevia.alarmbow.RESULT_EXTRA", result);
		// Ids of 0 or below and times of 0 or below are left out of the result intent, so readers
		// find those extras missing.
		if (alarmId > 0) {
			intent.putExtra("com.evdevia.alarmbow.ALARM_ID_EXTRA", alarmId);
		}
		if (timeInMs > 0) {
			intent.putExtra("com.evdevia.alarmbow.TIME_IN_MS_EXTRA", timeInMs);
		}
		setResult(RESULT_OK, intent);
	}

}
