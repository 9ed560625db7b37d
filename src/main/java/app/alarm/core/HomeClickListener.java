/*
 * Behaves exactly like CancelClickListener and finishes the given activity on a tap.
 */
package app.alarm.core;

import android.app.Activity;

/**
 * Leaves the screen.
 */
public class HomeClickListener extends CancelClickListener {
	public HomeClickListener(Activity activity) {
		super(activity);
	}
}
