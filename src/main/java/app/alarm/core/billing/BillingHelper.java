/*
 * Wraps Store calls and passes every answer to a single BillingListener. The constructor starts
 * the connection. When it completes and release has not cleared the listener, the callback sets
 * state to 0, reports the connection and queries purchases. startPurchase and queryPurchases both
 * report through onPurchasesUpdated, and querySkuDetails sends the price as a message.
 */
package app.alarm.core.billing;

import android.app.Activity;

import com.android.billingclient.api.Store;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Talks to the billing store for the "premium_upgrade" product. state is -1 until connected and
 * after release, 0 when connected and idle.
 */
public class BillingHelper {
	public interface BillingListener {
		void onBillingConnected();

		void onMessage(String message);

		void onPurchasesUpdated(List<Purchase> purchases);

		void citrus();
	}

	public int				state = -1;
	public BillingListener	listener;

	public BillingHelper(Activity activity, BillingListener listener) {
		this.listener = listener;
		Store.connect(() -> {
			// This is skipped after release, because the connection can complete after the owner
			// has gone.
			if (this.listener != null) {
				state = 0;
				this.listener.onBillingConnected();
				queryPurchases();
			}
		});
	}

	public void startPurchase() {
		listener.onPurchasesUpdated(Store.purchase("premium_upgrade"));
	}

	public void queryPurchases() {
		listener.onPurchasesUpdated(Store.purchases());
	}

	public void querySkuDetails() {
		listener.onMessage(Store.price("premium_upgrade"));
	}

	public void release() {
		state = -1;
		listener = null;
	}
}
