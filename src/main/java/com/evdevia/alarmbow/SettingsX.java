/*
 * Hosts the app's settings screen. The activity sets up a toolbar and, on first creation only,
 * adds SettingsFragment, copying the premium flag from its launch intent into the fragment's
 * arguments. The fragment loads the preference XML and hides or disables entries by API level,
 * premium status and whether the device has a vibrator. It routes clicks on specific keys to other
 * screens, to system settings or to the static helpers at the bottom. Below API 20 it edits the
 * alarm sound and the alarm-in-silent-mode bit itself through system settings. From API 20 on it
 * hands off to the system sound screen, and on every resume it refreshes the sound summary from
 * the system setting.
 */
package com.evdevia.alarmbow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.settings.listeners.CrescendoDurationListener;
import app.settings.listeners.DismissMessageListener;
import app.settings.listeners.DismissMessageTextListener;
import app.settings.listeners.GesturesSettingListener;
import b.b.a.AlarmHelper;

public class SettingsX extends AppCompatActivity {

    /** Activity extras */
    private static final String PREMIUM_EXTRA = "com.evdevia.alarmbow.PREMIUM_EXTRA";

    /** The settings fragment */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        // MISC
        public boolean isPremium;
        /**
         * True from API 20 (KITKAT_WATCH) on; then the system sound screen is used and the
         * silent-mode switch is hidden, while below that the fragment writes the system settings
         * itself.
         */
        public boolean soundSettingsAvailable;

        // PREFERENCES
        public SoundPreference soundPreference;
        /**
         * Only shown and enabled below API 20, where onResume syncs it from the system bit and
         * clicks write it back.
         */
        public SwitchPreferenceCompat alarmInSilentModePreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Keeps values in default storage rather than device-protected storage, and is set
            // before the XML is inflated so the preferences bind to it.
            getPreferenceManager().setStorageDefault();
            setPreferencesFromResource(R.xml.settings_x, rootKey);
            // Missing arguments fall back to an empty bundle, so the premium flag reads as false
            // instead of throwing.
            final Bundle b = getArguments() == null ? Bundle.EMPTY : getArguments();
            isPremium = b.getBoolean(PREMIUM_EXTRA, false);

            // Find the preferences that we need to interact with during runtime
            soundPreference = findPreference("default_sound");
            alarmInSilentModePreference = findPreference("alarm_in_silent_mode");
            final SwitchPreferenceCompat vibrate = findPreference("vibrate");
            final Preference goPremium = findPreference("go_premium");
            final Preference version = findPreference("version");

            // Enable or disable preferences based on available features
            soundSettingsAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
            // Example: on API 19 soundSettingsAvailable is false, so the switch is visible and
            // enabled; on API 20 and later it is both hidden and disabled.
            alarmInSilentModePreference.setVisible(!soundSettingsAvailable);
            alarmInSilentModePreference.setEnabled(!soundSettingsAvailable);
            goPremium.setVisible(!isPremium);
            goPremium.setEnabled(!isPremium);

            // On devices without a vibrator the vibrate switch is disabled, not hidden.
            final Vibrator vibr = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrate.setEnabled(vibr.hasVibrator());

            // Rewrite the summary of various list preferences when the value changes
            findPreference("crescendo_duration")
                    .setOnPreferenceChangeListener(new CrescendoDurationListener(this));
            findPreference("gestures_setting")
                    .setOnPreferenceChangeListener(new GesturesSettingListener(this));
            // dismiss_message needs two hooks: one for value changes and one that runs when the
            // edit dialog binds its text field.
            EditTextPreference dismissMessage = findPreference("dismiss_message");
            dismissMessage.setOnPreferenceChangeListener(new DismissMessageListener(this));
            dismissMessage.setOnBindEditTextListener(new DismissMessageTextListener(this));

            // Set the description of the app version preference
            version.setSummary(
                    (isPremium ? (getString(R.string.version_premium) + " ") : "") +
                            "3.4.3");
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Use our own divider drawable and height instead of the default ones
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
            setDivider(drawable);
            // setDividerHeight takes whole pixels, so the dimension is rounded, for example 1.5px
            // becomes 2.
            setDividerHeight(Math.round(getResources().getDimension(R.dimen.divider_size)));
        }

        @Override
        public void onResume() {
            super.onResume();

            // Update the sound summary. It may have changed while we were paused
            final Uri alarmSound =
                    RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM);
            soundPreference.setRingtone(alarmSound);

            // Check if the user has disabled alarms in silent mode
            if (!soundSettingsAvailable) {
                // In this system value, bit STREAM_ALARM (4, so mask 16) marks the alarm stream as
                // silenced by ringer mode; a missing value reads as 0, meaning not silenced.
                final int affectedStreams =
                        Settings.System.getInt(getActivity().getContentResolver(),
                                "mode_ringer_streams_affected", 0);
                // The switch is checked when the bit is clear. Example: 38 (streams 1, 2, 5) & 16
                // = 0, so alarms still sound in silent mode and the switch is checked.
                alarmInSilentModePreference.setChecked((affectedStreams & (1 << AudioManager.STREAM_ALARM)) == 0);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Keys not listed fall through to the default handling; returning true marks the click
            // as consumed.
            switch (preference.getKey()) {
                case "go_premium":
                    final Intent goPremium = new Intent(getActivity(), GoPremium.class);
                    // Forwards the premium flag so GoPremium sees the same status as this screen.
                    goPremium.putExtra(PREMIUM_EXTRA, isPremium);
                    startActivity(goPremium);
                    return true;

                case "default_sound":
                    if (soundSettingsAvailable) {
                        // Launch system Settings.Sound on API 20+
                        startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                    } else {
                        // Launch the ringtone picker dialog on pre-API 20 Android versions
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_ALARM);
                        // The picker offers Silent but no Default entry and starts on the sound
                        // now shown; request code 1 must match the check in onActivityResult.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                soundPreference.getRingtoneUri());
                        startActivityForResult(intent, 1);
                    }
                    return true;

                case "alarm_in_silent_mode":
                    // Re-reads the current value so only the alarm bit changes and the other
                    // streams' bits are kept.
                    int affectedStreams =
                            Settings.System.getInt(getActivity().getContentResolver(),
                                    "mode_ringer_streams_affected", 0);
                    // The switch's current state drives the write: checked clears the bit so
                    // alarms play in silent mode, unchecked sets it. Example: 54 & ~16 = 38.
                    if (alarmInSilentModePreference.isChecked()) {
                        affectedStreams &= ~(1 << AudioManager.STREAM_ALARM);
                    } else {
                        affectedStreams |= (1 << AudioManager.STREAM_ALARM);
                    }
                    try {
                        Settings.System.putInt(getActivity().getContentResolver(),
                                "mode_ringer_streams_affected", affectedStreams);
                    } catch (Exception e) {
                        // Writing the system setting failed. Show an error
                        // and flip the switch back to its previous state.
                        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
                        bld.setMessage(getString(R.string.permission_error));
                        bld.setPositiveButton(android.R.string.ok, null);
                        bld.show();
                        // Reverting keeps the switch matching the unchanged system value, which
                        // onResume also reads.
                        alarmInSilentModePreference.setChecked(!alarmInSilentModePreference.isChecked());
                    }
                    return true;

                case "feedback":
                    // These helpers are static so they need only a Context, and each one ignores
                    // the failure when nothing can handle its intent.
                    openFeedbackEmail(getActivity());
                    return true;

                case "rate":
                    openPlayStoreListing(getActivity());
                    return true;

                case "share":
                    shareApp(getActivity());
                    return true;
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (!soundSettingsAvailable) {
                // Only the pre-API 20 picker result is handled. A cancelled picker or missing data
                // leaves the setting untouched. The summary is rebuilt from the system setting in
                // onResume(), not here.
                if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                    // When Silent is chosen the picked URI is null, which persistAlarmSound stores
                    // as no alarm sound.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    soundPreference.persistAlarmSound(uri);
                }
            }
        }

        public void citrus() {}
    }

    public void citrus() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_x);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The toolbar shows only the Up arrow, with no title.
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The flag comes from the launching intent and defaults to false.
        final boolean isPremium = getIntent().getBooleanExtra(PREMIUM_EXTRA, false);
        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so adding one only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();
            Bundle b = new Bundle();
            b.putBoolean(PREMIUM_EXTRA, isPremium);
            fragment.setArguments(b);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the default Email client with a pre-filled feedback form
     */
    public static void openFeedbackEmail(Context context) {
        try {
            final String APP_DEV_EMAIL = "feedback@mail.example";
            String[] to = { APP_DEV_EMAIL };

            String feedbackSubject = context.getString(R.string.app_name);

            Intent i = new Intent(Intent.ACTION_SENDTO);
            // A bare mailto: limits handlers to email apps, while the recipient and subject go in
            // extras.
            i.setData(Uri.parse("mailto:"));
            i.putExtra(Intent.EXTRA_EMAIL, to);
            i.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

            // Any failure, such as no email app being installed, is ignored, so the tap does
            // nothing.
            context.startActivity(i);
        } catch (Exception e) {
            // Unresolvable intent
        }
    }

    /**
     * Opens Play Store with the app's page on it;
     * allows the user to rate the app.
     */
    public static void openPlayStoreListing(Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evdevia.alarmbow"));
            // The first attempt restricts the view intent to the Play Store app. If that fails,
            // the same link is opened by any handler, such as a browser, and a second failure is
            // ignored.
            i.setPackage("com.android.vending");
            context.startActivity(i);
        } catch (Exception e) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evdevia.alarmbow"));
                context.startActivity(i);
            } catch (Exception ee) {
                // Unresolvable intent
            }
        }
    }

    /**
     * Shares the app via Android's Intent.ACTION_SEND,
     * with a predefined app description.
     */
    public static void shareApp(Context context) {
        try {
            final String URL = "https://play.google.com/store/apps/details?id=com.evdevia.alarmbow";
            // The share text is share_message followed directly by the listing link, so that
            // resource must supply any separating space.
            String message = context.getString(R.string.share_message) + URL;
            String appname = context.getString(R.string.app_name);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, appname);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // A chooser titled share_via is always shown, so no default app is picked silently.
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.share_via)));
        } catch (Exception e) {
            // Unresolvable intent
        }
    }

    /**
     * Opens System Settings' notification
     * settings for this app.
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            // One of three intent shapes is chosen by AlarmHelper's version checks: the app
            // notification screen with the standard package extra, the same action with the older
            // app_package and app_uid extras, or the generic app details screen.
            if (AlarmHelper.atLeastOreo()) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (AlarmHelper.atLeastLollipop()) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // If the chosen screen cannot be opened, the app details screen is tried instead; if
            // that also fails the call does nothing.
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (Exception ee) {
                // Unresolvable intent
            }
        }
    }

}
