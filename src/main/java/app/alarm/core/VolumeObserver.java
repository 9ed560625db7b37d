/*
 * Copies the alarm stream's current volume into the slider each time an observed settings URI
 * changes.
 */
package app.alarm.core;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.evdevia.alarmbow.AlarmVolumePreference;

/**
 * Keeps the slider on the alarm stream's volume when the system volume settings change.
 */
public class VolumeObserver extends ContentObserver {
	public final AlarmVolumePreference vp;
	public final AudioManager audioManager;

	public VolumeObserver(AlarmVolumePreference vp, Handler handler, AudioManager audioManager) {
		super(handler);
		this.vp = vp;
		this.audioManager = audioManager;
	}

	@Override
	public void onChange(boolean selfChange) {
		// The change notice does not say what changed, so the volume is read fresh each time.
		// setProgress called from code has fromUser false, so SeekBarListener does not set the
		// volume again.
		AlarmVolumePreference.getSlider(vp).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
	}
}
