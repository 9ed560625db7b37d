/*
 * Builds each home-screen widget instance so that tapping it opens AlarmClock. On API 17 and later
 * its date view gets a weekday, day and month format, which is localized on API 18 and later.
 */
package com.evdevia.alarmbow;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            Intent alarmClock = new Intent(context, AlarmClock.class);
            // Every widget uses request code 0 and no flags, so all instances share one
            // PendingIntent.
            PendingIntent clockClick = PendingIntent.getActivity(context, 0, alarmClock, 0);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rv.setOnClickPendingIntent(R.id.widget, clockClick);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String format = "EEEE, d MMMM";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Reorders the pattern's fields and separators to suit the current locale.
                    format = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);
                }
                // The same pattern is set for both clock modes so the date looks the same in 12-
                // and 24-hour mode; RemoteViews calls these setters on the view by name.
                rv.setCharSequence(R.id.date, "setFormat12Hour", format);
                rv.setCharSequence(R.id.date, "setFormat24Hour", format);
            }

            appWidgetManager.updateAppWidget(id, rv);
        }
    }

    public void citrus() {}

}
