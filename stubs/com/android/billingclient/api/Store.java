/*
 * Stand-in for the Play billing store, which no registry here serves. It answers unpaid: it
 * connects, prices "premium_upgrade", reports only the purchases that a test recorded, and ends
 * every purchase flow unpaid.
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Store {
	private static final List<Purchase> purchases = new ArrayList<>();

	/** Runs connected on the main thread, as a connection that came up. */
	public static void connect(Runnable connected) {
		new Handler(Looper.getMainLooper()).post(connected);
	}

	public static String price(String productId) {
		// Any other id gets null here, and the price is a fixed string rather than one fetched
		// from Play.
		return "premium_upgrade".equals(productId) ? "$1.99" : null;
	}

	public static List<Purchase> purchases() {
		return new ArrayList<>(purchases);
	}

	/** A purchase flow: it ends unpaid, with the purchases as they were. */
	public static List<Purchase> purchase(String productId) {
		return purchases();
	}

	/** For tests only: records a purchase. */
	public static void record(String productId) {
		purchases.add(new Purchase(productId));
	}
}
