/*
 * Shows the alarm stream volume as a slider inside a preference row and can play an alarm sound.
 * Binding reads the stream's maximum and current volume into the slider, then hands this
 * preference to a volume observer, an attach-state listener and a seek-bar listener. The static
 * helpers below expose the slider, the playing flag and ringtone control as calls that take the
 * preference. The slider is disabled while the interruption filter blocks everything. Playback
 * keeps at most one Ringtone in the ringtone field: startRingtone stops the old one, loads the
 * default alarm sound and falls back to a bundled raw sound.
 */
package com.evdevia.alarmbow;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import b.b.a.AlarmHelper;

import app.alarm.core.AlarmAttachListener;
import app.alarm.core.SeekBarListener;
import app.alarm.core.VolumeObserver;

/**
 * Preference with a slider for the alarm stream volume.
 */
public class AlarmVolumePreference extends Preference {
	public SeekBar	slider;
	public Ringtone ringtone;

	public boolean	playing;

	public AlarmVolumePreference(Context context) {
		super(context, null);
	}

	public AlarmVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlarmVolumePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
	}

	public AlarmVolumePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		Context context = getContext();
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// The row itself is made unclickable, so touches reach the slider instead of acting as a
		// preference click.
		holder.itemView.setClickable(false);

		slider = (SeekBar) holder.findViewById(R.id.alarm_volume_slider);
		// Range and position both come from STREAM_ALARM; e.g. a maximum of 7 with volume 5 puts
		// the thumb at 5 of 7.
		slider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		slider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		updateSliderEnabled();

		final VolumeObserver volumeObserver = new VolumeObserver(this, slider.getHandler(), audioManager);
		slider.addOnAttachStateChangeListener(new AlarmAttachListener(this, context, volumeObserver));

		slider.setOnSeekBarChangeListener(new SeekBarListener(this, audioManager, context));
	}

	public final void playRingtone() {
		// Lollipop and later route the sound by AudioAttributes usage; older versions set the
		// alarm stream type directly. Either way ringtone must be non-null here.
		if (AlarmHelper.atLeastLollipop()) {
			ringtone.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ALARM)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		} else {
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
		}
		ringtone.play();
	}

	/**
	 * On Marshmallow and later the slider is disabled when the interruption filter is
	 * INTERRUPTION_FILTER_NONE; older versions always enable it. The slider must already be bound.
	 */
	public final void updateSliderEnabled() {
		boolean enable;
		if (AlarmHelper.atLeastMarshmallow()) {
			NotificationManager mgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			enable = mgr.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_NONE;
		}
		else {
			enable = true;
		}
		slider.setEnabled(enable);
	}

	public static void startRingtone(AlarmVolumePreference vp, Context context) {
		vp.stopRingtone();

		vp.ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

		// fall back to our own sound
		if (vp.ringtone == null) {
			// getRingtone returns null when the default alarm URI gives nothing playable, so the
			// bundled sound is used instead.
			vp.ringtone = RingtoneManager.getRingtone(context, vp.getFallbackUri(context));
		}

		// If play throws, including when ringtone is still null, the bundled sound is loaded and
		// tried once more; a second failure is ignored and leaves that Ringtone in the field.
		try {
			vp.playRingtone();
		} catch (Throwable e1) {
			// fall back to our own sound if system sound can't be played
			try {
				vp.ringtone = RingtoneManager.getRingtone(context, vp.getFallbackUri(context));
				vp.playRingtone();
			} catch (Throwable e2) {
			}
		}
	}

	public static void releaseRingtone(AlarmVolumePreference vp) {
		if (vp.ringtone != null && vp.ringtone.isPlaying()) {
			vp.ringtone.stop();
		}
		vp.ringtone = null;
	}

	public final void stopRingtone() {
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
		ringtone = null;
	}

	public final Uri getFallbackUri(Context context) {
		return AlarmHelper.rawResourceUri(context, R.raw.fall_back_sound);
	}

	public static SeekBar getSlider(AlarmVolumePreference vp) {
		return vp.slider;
	}

	public static boolean setPlaying(AlarmVolumePreference vp, boolean playing) {
		vp.playing = playing;
		return playing;
	}

	public static void refreshSliderEnabled(AlarmVolumePreference vp) {
		vp.updateSliderEnabled();
	}

	public static boolean isPlaying(AlarmVolumePreference vp) {
		return vp.playing;
	}

	public void citrus() {
	}

}
