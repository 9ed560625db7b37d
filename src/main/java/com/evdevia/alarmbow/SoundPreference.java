/*
 * Shows the current alarm sound as this preference's summary and can write a newly picked sound to
 * the system alarm sound setting. setRingtone handles the silent and silent-default cases at once.
 * Otherwise it starts an AsyncTask that loads the ringtone title off the main thread, cancelling
 * any earlier lookup so only the latest sound's title is shown.
 */
package com.evdevia.alarmbow;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SoundPreference extends Preference {

    /** Full URI of the current alarm sound */
    public Uri ringtoneUri;

    /** Title lookup still running, cancelled when a newer sound is set */
    private RingtoneTitleTask titleTask;

    public void setRingtone(Uri ringtone) {
        final Context context = getContext();
        if (titleTask != null) {
            titleTask.cancel(false);
        }
        // Both null and Uri.EMPTY mean silent.
        if (ringtone == null || ringtone.equals(Uri.EMPTY)) {
            ringtoneUri = null;
            setSummary(context.getString(R.string.alarm_sound_silent));
        } else {
            ringtoneUri = ringtone;
            // A default-alarm URI whose actual default is null gets the default-silent text with
            // no lookup.
            final boolean defaultRingtone = RingtoneManager.isDefault(ringtone);
            // Ringtone "Default ringtone" (Silent) or
            // "Default ringtone" (TitleX)?
            if (defaultRingtone
                    && RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM) == null) {
                setSummary(context.getString(R.string.alarm_sound_default_silent));
            } else {
                titleTask = new RingtoneTitleTask();
                titleTask.execute(ringtoneUri);
            }
        }
    }

    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    public void persistAlarmSound(Uri uri) {
        try {
            // Null or empty URIs are stored as null, meaning silent. Any write failure is
            // swallowed, and the summary is not changed here.
            Settings.System.putString(getContext().getContentResolver(), Settings.System.ALARM_ALERT,
                    uri == null || uri.equals(Uri.EMPTY) ? null : uri.toString());
        } catch (Exception e) {
            // Writing the system setting failed; ignore
        }
    }

    public void citrus() {}

    private class RingtoneTitleTask extends AsyncTask<Uri, Void, String> {
        @Override
        public String doInBackground(Uri... params) {
            final Context context = getContext();
            Uri uri = params[0];
            Ringtone ringtone =
                    RingtoneManager.getRingtone(context, uri);
            // Fall back to the default alarm sound
            if (ringtone == null) {
                // If the URI cannot be resolved, the title of the system default alarm is used
                // instead.
                ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_ALARM_ALERT_URI);
            }
            if (ringtone != null) {
                String title = ringtone.getTitle(context);

                // For default URIs, the legacy default label inside the system title is replaced
                // with the app's own wording.
                if (RingtoneManager.isDefault(uri)) {
                    title = title.replace(
                            context.getString(R.string.alarm_sound_default_legacy),
                            context.getString(R.string.alarm_sound_default));
                }

                return title;
            }

            // If both lookups fail, the result is null, which clears the summary.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // A task cancelled by a newer setRingtone call must not overwrite the newer summary.
            if (!isCancelled()) {
                setSummary(result);
            }
        }

        public void citrus() {}
    }

    public SoundPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as the default style resource.
        super(context, attrs, defStyleAttr, 0);
    }

    public SoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundPreference(Context context) {
        super(context, null);
    }
}
