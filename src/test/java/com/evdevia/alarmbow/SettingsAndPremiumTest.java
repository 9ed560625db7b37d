/*
 * Robolectric tests of the settings screen and the premium purchase screen. Settings is always
 * reached the way a user would reach it, through the list's menu, so the hosted fragment's rows
 * can be checked. Purchases come from the stub Store, whose static list is shared by every test
 * and is emptied after each one. Any test that needs the app to be premium records a purchase
 * before opening a screen.
 */
package com.evdevia.alarmbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.android.billingclient.api.Store;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPremiumTest {

	@After
	public void forgetPurchases() throws Exception {
		// The list is static. Without clearing it, a purchase recorded in one test would make
		// later tests see premium.
		java.lang.reflect.Field purchases = Store.class.getDeclaredField("purchases");
		purchases.setAccessible(true);
		((List<?>) purchases.get(null)).clear();
	}

	/** Opens SettingsX from the list's settings action. */
	static SettingsX.SettingsFragment settings() {
		AlarmClock list = Robolectric.setupActivity(AlarmClock.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The test depends on menu item id 2 being the one the list handles as its settings
		// action.
		list.onOptionsItemSelected(new RoboMenuItem(2));
		Intent started = shadowOf(list).getNextStartedActivity();
		SettingsX settings = Robolectric.buildActivity(SettingsX.class, started).setup().get();
		return (SettingsX.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	@Test
	public void settingsRowsAreThereAndFollowTheirChoices() {
		SettingsX.SettingsFragment fragment = settings();
		for (String key : new String[] {"default_sound", "alarm_volume", "vibrate", "snooze_duration",
				"crescendo_duration", "gestures_setting", "dismiss_message", "feedback", "rate", "share"}) {
			// The key is passed as the assertion message, so a failure names the missing row.
			assertTrue(key, fragment.findPreference(key).isVisible());
		}
		// Without a purchase, the summary is the bare version name.
		assertEquals("3.4.3", fragment.findPreference("version").getSummary());

		ListPreference crescendo = fragment.findPreference("crescendo_duration");
		// The listener must accept "60", and the summary must then read "1 minute".
		assertTrue(crescendo.callChangeListener("60"));
		assertEquals("1 minute", crescendo.getSummary());
	}

	@Test
	public void volumeSliderSetsTheAlarmStream() {
		SettingsX.SettingsFragment fragment = settings();
		RecyclerView rows = fragment.getListView();
		// Without a measure and layout, the RecyclerView binds no rows and findViewById finds no
		// slider.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		SeekBar slider = rows.findViewById(R.id.alarm_volume_slider);
		AudioManager audio = fragment.getActivity().getSystemService(AudioManager.class);
		int volume = slider.getMax() - 1;
		// The listener is called directly with fromUser true, as a drag would call it.
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, volume, true);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void goPremiumShowsThePriceAndBuyingUnpaidLeavesThePrompt() {
		SettingsX.SettingsFragment fragment = settings();
		Preference goPremium = fragment.findPreference("go_premium");
		assertTrue(goPremium.isVisible());
		fragment.onPreferenceTreeClick(goPremium);
		Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
		// The default passed is true, so this fails both when the extra is missing and when it is
		// true.
		assertFalse(started.getBooleanExtra("com.evdevia.alarmbow.PREMIUM_EXTRA", true));

		GoPremium premium = Robolectric.buildActivity(GoPremium.class, started).setup().get();
		// Idling runs the connection callback that Store posted, which fills in the price.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("$1.99", ((TextView) premium.findViewById(R.id.price)).getText().toString());
		// The stub's purchase flow ends unpaid, so the prompt stays and the confirmation remains
		// hidden.
		premium.findViewById(R.id.btn_buy).performClick();
		assertEquals(View.VISIBLE, premium.findViewById(R.id.prompt).getVisibility());
		assertEquals(View.GONE, premium.findViewById(R.id.confirmation).getVisibility());
	}

	@Test
	public void recordedPurchaseShowsConfirmationAndPremiumSettings() {
		// The purchase is recorded before the activity starts, so its first check of purchases
		// already sees it.
		Store.record("premium_upgrade");
		GoPremium premium = Robolectric.setupActivity(GoPremium.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, premium.findViewById(R.id.confirmation).getVisibility());
		premium.findViewById(R.id.btn_home).performClick();
		assertTrue(premium.isFinishing());

		SettingsX.SettingsFragment fragment = settings();
		assertFalse(fragment.findPreference("go_premium").isVisible());
		// After the purchase, the go-premium row is hidden and the version summary gains the
		// "Premium " prefix.
		assertEquals("Premium 3.4.3", fragment.findPreference("version").getSummary());
	}
}
