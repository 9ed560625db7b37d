/*
 * Finishes the given activity on a tap; the caller receives whatever result was already set on it.
 */
package app.alarm.core;

import android.app.Activity;
import android.view.View;

/**
 * Leaves without saving.
 */
public class CancelClickListener implements View.OnClickListener {
	public final Activity activity;

	public CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
