package com.evdevia.alarmbow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.settings.listeners.CrescendoDurationListener;
import app.settings.listeners.DismissMessageListener;
import app.settings.listeners.DismissMessageTextListener;
import app.settings.listeners.GesturesSettingListener;
import b.b.a.C;
import b.b.a.l;
import b.b.a.m;
import b.j.a.h;
import b.p.p;

/**
 * Settings screen that hosts SettingsFragment. It passes the premium flag from its launching
 * intent on to the fragment as an argument.
 */
public class SettingsX extends m {

    /** Activity extras */
    private static final String PREMIUM_EXTRA = "com.evdevia.alarmbow.PREMIUM_EXTRA";

    /** The settings fragment */
    public static class SettingsFragment extends p {

        // MISC
        public boolean isPremium;
        /**
         * True on API 20 and up, where the sound row opens the system sound settings. Below that,
         * the sound row opens a ringtone picker, and the silent-mode switch reads and writes the
         * system ringer mask directly.
         */
        public boolean soundSettingsAvailable;

        // PREFERENCES
        public SoundPreference soundPreference;
        public SwitchPreferenceCompat alarmInSilentModePreference;

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
            Y.e();
            a(com.evdevia.alarmbow.R.xml.settings_x, rootKey);
            // With no arguments, an empty bundle makes isPremium default to false.
            final Bundle b = g == null ? Bundle.EMPTY : g;
            isPremium = b.getBoolean(PREMIUM_EXTRA, false);

            // Find the preferences that we need to interact with during runtime
            soundPreference = (SoundPreference) Y.a("default_sound");
            alarmInSilentModePreference =
                    (SwitchPreferenceCompat) Y.a("alarm_in_silent_mode");
            final SwitchPreferenceCompat vibrate =
                    (SwitchPreferenceCompat) Y.a("vibrate");
            final Preference goPremium = Y.a("go_premium");
            final Preference version = Y.a("version");

            // Enable or disable preferences based on available features
            soundSettingsAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
            alarmInSilentModePreference.d(!soundSettingsAvailable);
            alarmInSilentModePreference.e(!soundSettingsAvailable);
            goPremium.d(!isPremium);
            goPremium.e(!isPremium);

            final Vibrator vibr = (Vibrator) g().getSystemService(Context.VIBRATOR_SERVICE);
            vibrate.e(vibr.hasVibrator());

            // Rewrite the summary of various list preferences when the value changes
            ((ListPreference) Y.a("crescendo_duration"))
                    .a(new CrescendoDurationListener(this));
            ((ListPreference) Y.a("gestures_setting"))
                    .a(new GesturesSettingListener(this));
            EditTextPreference tt = ((EditTextPreference) Y.a("dismiss_message"));
            tt.a(new DismissMessageListener(this));
            tt.a(new DismissMessageTextListener(this));

            // Set the description of the app version preference
            version.a((CharSequence)
                    ((isPremium ? (a(com.evdevia.alarmbow.R.string.version_premium) + " ") : "") +
                            "3.4.3"));
        }

        @Override
        public void a(Bundle savedInstanceState) {
            F = true;

            // Use our own divider drawable and height instead of the default ones
            Drawable drawable = b.g.b.a_2.c(g(), com.evdevia.alarmbow.R.drawable.list_divider);
            X.a(drawable);
            c(Math.round(r().getDimension(com.evdevia.alarmbow.R.dimen.divider_size)));
        }

        @Override
        public void B() {
            F = true;

            // Update the sound summary. It may have changed while we were paused
            final Uri alarmSound =
                    RingtoneManager.getActualDefaultRingtoneUri(g(), RingtoneManager.TYPE_ALARM);
            // The alarm default is read from the system on every resume, so a sound chosen in
            // system settings or the picker shows up here.
            soundPreference.setRingtone(alarmSound);

            // Check if the user has disabled alarms in silent mode
            if (!soundSettingsAvailable) {
                // The value passed is true when bit 4 (value 16) of the mask is clear. For
                // example, a mask of 22 has the bit set and passes false. A missing setting reads
                // as 0 and passes true.
                final int affectedStreams =
                        Settings.System.getInt(g().getContentResolver(),
                                "mode_ringer_streams_affected", 0);
                alarmInSilentModePreference.f((affectedStreams & (1 << 4)) == 0);
            }
        }

        @Override
        public boolean a(Preference preference) {
            switch (preference.m()) {
                case "go_premium":
                    final Intent goPremium = new Intent(g(), GoPremium.class);
                    goPremium.putExtra(PREMIUM_EXTRA, isPremium);
                    a(goPremium);
                    return true;

                case "default_sound":
                    if (soundSettingsAvailable) {
                        // Launch system Settings.Sound on API 20+
                        a(new Intent(Settings.ACTION_SOUND_SETTINGS));
                    } else {
                        // Launch the ringtone picker dialog on pre-API 20 Android versions
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_ALARM);
                        // Silent is offered but Default is not. Choosing Silent returns a null
                        // URI, which persistAlarmSound stores as null.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        // Preselects the current sound. This is null while the summary shows
                        // silent.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                soundPreference.getRingtoneUri());
                        // Request code 1 must match the check in the result handler below, or the
                        // picked sound is never saved.
                        a(intent, 1);
                    }
                    return true;

                case "alarm_in_silent_mode":
                    // The mask is read fresh so only bit 4 changes and the other stream bits keep
                    // their system values. For example, 22 becomes 6 when the bit is cleared, and
                    // 6 becomes 22 when it is set.
                    int affectedStreams =
                            Settings.System.getInt(g().getContentResolver(),
                                    "mode_ringer_streams_affected", 0);
                    if (alarmInSilentModePreference.L()) {
                        affectedStreams &= ~(1 << 4);
                    } else {
                        affectedStreams |= (1 << 4);
                    }
                    try {
                        Settings.System.putInt(g().getContentResolver(),
                                "mode_ringer_streams_affected", affectedStreams);
                    } catch (Exception e) {
                        // Writing the system setting failed. Show an error
                        // and flip the switch back to its previous state.
                        l.a_2 bld = new l.a_2(g());
                        bld.a.h = a(com.evdevia.alarmbow.R.string.permission_error);
                        bld.b(android.R.string.ok, null);
                        bld.c();
                        alarmInSilentModePreference.f(!alarmInSilentModePreference.L());
                    }
                    return true;

                case "feedback":
                    openFeedbackEmail((Context) g());
                    return true;

                case "rate":
                    openPlayStoreListing(g());
                    return true;

                case "share":
                    shareApp(g());
                    return true;
            }
            // Keys not handled above go to the superclass.
            return super.a(preference);
        }

        @Override
        public void a(int requestCode, int resultCode, Intent data) {
            if (!soundSettingsAvailable) {
                // Only the pre-API 20 picker result is handled. A cancelled picker or missing data
                // leaves the setting untouched. The summary is rebuilt from the system setting in
                // B(), not here.
                if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    soundPreference.persistAlarmSound(uri);
                }
            }
        }

        @Override
        public void citrus() {}
    }

    @Override
    public void citrus() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_x);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        b.b.a.a_2 ab = m();
        if (ab != null) {
            ab.e(false);
            ab.c(true);
            ab.d(true);
        }

        final boolean isPremium = getIntent().getBooleanExtra(PREMIUM_EXTRA, false);
        // Skipped on recreation, where the restored fragment already sits in R.id.main. Adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            h fragment = new SettingsFragment();
            Bundle b = new Bundle();
            b.putBoolean(PREMIUM_EXTRA, isPremium);
            fragment.e(b);

            b.j.a.C transaction = i().a();
            transaction.a(R.id.main, fragment);
            transaction.a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity instead of navigating to a declared parent.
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

            // SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient goes
            // in EXTRA_EMAIL, which takes an array.
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:"));
            i.putExtra(Intent.EXTRA_EMAIL, to);
            i.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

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
            // Pinned to the Play Store app. If that app is absent, startActivity throws, and the
            // catch retries the same URL with any handler, such as a browser.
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
            // No separator is inserted, so share_message must end with its own space or newline
            // before the link.
            String message = context.getString(R.string.share_message) + URL;
            String appname = context.getString(R.string.app_name);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, appname);
            intent.putExtra(Intent.EXTRA_TEXT, message);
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
            // All three branches target this app. If the chosen screen cannot be opened, the catch
            // falls back to the app details screen the last branch uses.
            if (C.e()) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (C.b()) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // These extras use literal key strings rather than EXTRA_APP_PACKAGE.
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            context.startActivity(intent);
        } catch (Exception e) {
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
