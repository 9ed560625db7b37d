/*
 * Connects the volume slider to the alarm stream and to the ringtone preview held by
 * AlarmVolumePreference.
 */
package app.alarm.core;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.evdevia.alarmbow.AlarmVolumePreference;

/**
 * A user's move sets the alarm stream's volume; the preview plays while the slider is tracked.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final AlarmVolumePreference vp;
	public final AudioManager audioManager;
	public final Context context;

	public SeekBarListener(AlarmVolumePreference vp, AudioManager audioManager, Context context) {
		this.vp = vp;
		this.audioManager = audioManager;
		this.context = context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves write the volume. Progress set in code, as VolumeObserver does, arrives
		// with fromUser false and is never written back.
		if (fromUser) {
			// Flags 0 change the volume without showing the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The preview starts only when none is playing and setPlaying(vp, true) returns true, so a
		// second touch does not start a second ringtone.
		if (!AlarmVolumePreference.isPlaying(vp) && AlarmVolumePreference.setPlaying(vp, true)) {
			AlarmVolumePreference.startRingtone(vp, context);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		AlarmVolumePreference.setPlaying(vp, false);
		vp.stopRingtone();
	}
}
