/*
 * Stores alarms in one SQLite table and serves them through the content resolver. All reads and
 * writes go through the SQLiteOpenHelper created in onCreate. Each write notifies the URI it was
 * given, and each cursor watches the URI it was queried with, so open lists requery when data
 * changes. update and delete act only on the id at the end of the URI and ignore the selection.
 */
package app.alarm.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms behind Alarm.AlarmColumns.CONTENT_URI: the table's own URI, or one alarm's with its id
 * appended.
 */
public class AlarmProvider extends ContentProvider {
	public SQLiteOpenHelper db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column names must match Alarm.AlarmColumns, because ContentValues and
				// projections use those strings.
				db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER,"
						+ " daysofweek INTEGER, enabled INTEGER, label TEXT, alert TEXT, snooze INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Cursor c = db.getReadableDatabase().query("alarms", projection, selection, args, null, null,
				sortOrder == null ? "hour, minutes" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.getWritableDatabase().insert("alarms", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 when the row is not written, and that value is then
		// appended as the id.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return changed(uri, db.getWritableDatabase().delete("alarms", "_id=?", idOf(uri)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return changed(uri, db.getWritableDatabase().update("alarms", values, "_id=?", idOf(uri)));
	}

	private static String[] idOf(Uri uri) {
		return new String[] {String.valueOf(ContentUris.parseId(uri))};
	}

	private int changed(Uri uri, int count) {
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
