/*
 * Stand-in for Play billing's purchase, which no registry here serves: getSku() is its product id.
 */
package com.android.billingclient.api;

public class Purchase {
	private final String productId;

	/**
	 * The public Purchase is built from purchase JSON and a signature, while this stub takes only
	 * the product id.
	 */
	public Purchase(String productId) {
		this.productId = productId;
	}

	public String getSku() {
		return productId;
	}
}
