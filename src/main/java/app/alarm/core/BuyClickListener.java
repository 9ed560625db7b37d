/*
 * Starts the premium purchase flow of the given GoPremium screen when the view is tapped.
 */
package app.alarm.core;

import android.view.View;

import com.evdevia.alarmbow.GoPremium;

public class BuyClickListener implements View.OnClickListener {
	public final GoPremium activity;

	public BuyClickListener(GoPremium activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GoPremium.startPurchase(activity);
	}
}
