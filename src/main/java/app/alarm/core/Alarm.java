/*
 * Holds one alarm's settings and converts them between a database row, a Parcel and display text.
 * AlarmColumns names the table's columns. QUERY_COLUMNS fixes the order that the Cursor
 * constructor reads by position. DaysOfWeek packs the repeat days into a seven-bit mask and names
 * them. A new Alarm starts at the current hour and minute with id -1, and writeToParcel and
 * CREATOR must keep the same field order.
 */
package app.alarm.core;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdevia.alarmbow.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A stored alarm; id is -1 until it is stored.
 */
public class Alarm implements Parcelable {

	public static class AlarmColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.evdevia.alarmbow/alarm");
		public static final String _ID = "_id";
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ENABLED = "enabled";
		public static final String LABEL = "label";
		public static final String ALERT = "alert";
		public static final String SNOOZE = "snooze";
		/**
		 * Alarm(Cursor) reads columns by index, so a query must ask for this array in this order.
		 */
		public static final String[] QUERY_COLUMNS = {_ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, LABEL, ALERT, SNOOZE};
	}

	/**
	 * Repeat days: bit 0 is Monday, bit 6 Sunday; 0 is a one-shot alarm.
	 */
	public static class DaysOfWeek {
		public int mask;

		public DaysOfWeek(int mask) {
			this.mask = mask;
		}

		/**
		 * day is a bit index from 0 to 6, so 1 << day picks Monday at 0 through Sunday at 6.
		 */
		public boolean isSet(int day) {
			return (mask & (1 << day)) != 0;
		}

		/** Calendar.DAY_OF_WEEK of a date, as a bit index. */
		public static int dayOf(Calendar cal) {
			// Calendar numbers Sunday as 1 through Saturday as 7; adding 5 and wrapping by 7 turns
			// Monday (2) into 0 and Sunday (1) into 6.
			return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		}

		public String toString(Context context) {
			if (mask == 0) {
				return context.getString(R.string.never);
			}
			// 0x7f is all seven day bits set.
			if (mask == 0x7f) {
				return context.getString(R.string.every_day);
			}
			String[] names = new DateFormatSymbols().getShortWeekdays();
			StringBuilder days = new StringBuilder();
			for (int day = 0; day < 7; day++) {
				if (isSet(day)) {
					// getShortWeekdays puts Sunday at index 1, so (day + 1) % 7 + 1 maps bit 0 to
					// index 2 (Monday) and bit 6 to index 1 (Sunday).
					days.append(days.length() > 0 ? ", " : "").append(names[(day + 1) % 7 + 1]);
				}
			}
			return days.toString();
		}
	}

	public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel p) {
			// Reads the fields in the exact order writeToParcel writes them, so any change must be
			// made in both places.
			Alarm alarm = new Alarm();
			alarm.id = p.readInt();
			alarm.hour = p.readInt();
			alarm.minutes = p.readInt();
			alarm.enabled = p.readInt() == 1;
			alarm.daysOfWeek = new DaysOfWeek(p.readInt());
			alarm.label = p.readString();
			alarm.alert = p.readParcelable(null);
			alarm.snooze = p.readInt();
			return alarm;
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	public int			id = -1;
	public int			hour;
	public int			minutes;
	public boolean		enabled;
	public DaysOfWeek	daysOfWeek = new DaysOfWeek(0);
	public String		label = "";
	/** Null is silent. */
	public Uri			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	/** Minutes; -1 means the "snooze_duration" setting. */
	public int			snooze = -1;

	public Alarm() {
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minutes = now.get(Calendar.MINUTE);
	}

	/** Reads the cursor's row, whose columns are QUERY_COLUMNS. */
	public Alarm(Cursor c) {
		id = c.getInt(0);
		hour = c.getInt(1);
		minutes = c.getInt(2);
		daysOfWeek = new DaysOfWeek(c.getInt(3));
		enabled = c.getInt(4) == 1;
		label = c.getString(5);
		alert = c.isNull(6) ? null : Uri.parse(c.getString(6));
		snooze = c.getInt(7);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(daysOfWeek.mask);
		p.writeString(label);
		p.writeParcelable(alert, flags);
		p.writeInt(snooze);
	}
}
