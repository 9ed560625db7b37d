/*
 * Shows either a purchase prompt or a confirmation that the upgrade is owned, chosen by the
 * premium flag. The flag starts from an intent extra and is raised when a purchase update contains
 * the "premium_upgrade" product. A BillingHelper is created at the end of onCreate with this
 * activity as its listener: on connection it queries product details, messages go into the
 * prompt's price text, and purchase lists drive the visibility switch. The helper is asked for
 * purchases again on each resume while its state is 0, and is released in onDestroy.
 */
package com.evdevia.alarmbow;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.alarm.core.BuyClickListener;
import app.alarm.core.HomeClickListener;
import app.alarm.core.billing.BillingHelper;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Activity for purchasing premium version upgrade.
 */
public class GoPremium extends AppCompatActivity implements BillingHelper.BillingListener {
	public BillingHelper	billing;

	public boolean			premium;
	public View				promptView;
	public View				confirmationView;
	public TextView			priceText;

	///////////////////////////////////////////////////////////////////////////
	//	Interface implementations
	///////////////////////////////////////////////////////////////////////////

	public GoPremium() {
	}

	public static void startPurchase(GoPremium activity) {
		BillingHelper billing = activity.billing;
		// A purchase starts only when the helper exists and its state is above -1; otherwise the
		// buy click does nothing.
		if (billing != null && billing.state > -1) {
			billing.startPurchase();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_premium);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		Intent i = getIntent();
		premium = i.getBooleanExtra("com.evdevia.alarmbow.PREMIUM_EXTRA", false);

		promptView = findViewById(R.id.prompt);
		confirmationView = findViewById(R.id.confirmation);

		priceText = promptView.findViewById(R.id.price);

		Button buy = promptView.findViewById(R.id.btn_buy);
		Button home = confirmationView.findViewById(R.id.btn_home);

		buy.setOnClickListener(new BuyClickListener(this));
		home.setOnClickListener(new HomeClickListener(this));

		updateVisibility();

		// Created after every view lookup, so callbacks that touch promptView or priceText find
		// them set.
		billing = new BillingHelper(this, this);
	}

	@Override
	public void onDestroy() {
		if (billing != null) {
			billing.release();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (billing != null && billing.state == 0) {
			billing.queryPurchases();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBillingConnected() {
		billing.querySkuDetails();
	}

	@Override
	public void onMessage(String message) {
		// A message is shown only while the prompt is visible; once the confirmation is up,
		// messages are dropped.
		if (message != null && promptView.getVisibility() == View.VISIBLE) {
			priceText.setText(message);
			priceText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		// premium can only go from false to true here, and the views are redrawn only when it
		// actually changes, e.g. on the first matching purchase.
		boolean bPremium = premium;
		for (Purchase purchase : purchases) {
			if (purchase.getSku().equals("premium_upgrade")) {
				premium = true;
				break;
			}
		}

		if (premium != bPremium) {
			updateVisibility();
		}
	}

	@Override
	public void citrus() {
	}

	///////////////////////////////////////////////////////////////////////////
	//	Helper methods
	///////////////////////////////////////////////////////////////////////////

	public final void updateVisibility() {
		promptView.setVisibility(premium ? View.GONE : View.VISIBLE);
		confirmationView.setVisibility(premium ? View.VISIBLE : View.GONE);
	}

}
