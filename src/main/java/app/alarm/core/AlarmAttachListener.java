/*
 * Ties the volume slider's live updates to its view's lifetime. Attaching registers a content
 * observer on the system settings and a receiver for interruption filter changes. Detaching
 * removes both and releases the preview ringtone. Each detach must follow an attach, because
 * unregistering a receiver that is not registered throws.
 */
package app.alarm.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import com.evdevia.alarmbow.AlarmVolumePreference;

/**
 * While the slider is attached, it follows volume and interruption filter changes; on detach it
 * stops them and the preview.
 */
public class AlarmAttachListener extends BroadcastReceiver implements View.OnAttachStateChangeListener {
	public final AlarmVolumePreference vp;
	public final Context context;
	public final VolumeObserver volumeObserver;

	public AlarmAttachListener(AlarmVolumePreference vp, Context context, VolumeObserver volumeObserver) {
		this.vp = vp;
		this.context = context;
		this.volumeObserver = volumeObserver;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// true also reports changes to any setting below this URI, so any change to a system
		// setting reaches the observer, not only volume changes.
		context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
		context.registerReceiver(this, new IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		context.getContentResolver().unregisterContentObserver(volumeObserver);
		context.unregisterReceiver(this);
		AlarmVolumePreference.releaseRingtone(vp);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmVolumePreference.refreshSliderEnabled(vp);
	}
}
