package com.solraren.todaysquote.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.widget.Toast;

import com.solraren.todaysquote.R;
import com.solraren.todaysquote.data.DBContract;
import com.solraren.todaysquote.receivers.DailyNetworkTransactionsReceiver;
import com.solraren.todaysquote.receivers.DailyNotificationReceiver;
import com.solraren.todaysquote.services.DownloadQuoteService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers; each takes a Context when it needs the content resolver or system services.
 */
public class Utility {
    /**
     * This will toggle a favorite/unfavorite the quote in SQLite
     *
     * @param id The ID of the quote in SQLite.
     */
    public static void toggleFlag(Context context, long id) {
        // Checking if it's been flagged before
        Cursor cursor = context.getContentResolver().query(
                DBContract.QuotesTable.CONTENT_URI,
                new String[]{"_id", "flag"},
                "_id = ? AND flag = ?",
                new String[]{String.valueOf(id), "0"},
                null
        );

        // A row matches only when the id exists and is unflagged. Every other case, including an
        // unknown id, takes the unflag branch, whose update then touches no rows.
        if (cursor.moveToFirst()) {
            // The quote has not been marked before, marking it
            ContentValues flags = new ContentValues();
            flags.put("flag", 1);

            // Updating the flag
            context.getContentResolver().update(
                    DBContract.QuotesTable.CONTENT_URI, flags,
                    "_id = ?",
                    new String[]{String.valueOf(id)});

            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } else {
            // The quote has been marked before, unmarking it
            ContentValues flags = new ContentValues();
            flags.put("flag", 0);

            context.getContentResolver().update(
                    DBContract.QuotesTable.CONTENT_URI, flags,
                    "_id = ?",
                    new String[]{String.valueOf(id)});

            Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
        }

        // Closing the cursor in order to prevent memory leak
        cursor.close();
    }

    /**
     * This capitalizes the first letter of a string: "hello" -> "Hello"
     *
     * @param word A string whose first letter we want to capitalize.
     * @return Normalized string.
     */
    public static String normalizeString(String word) {
        // Throws on null and on an empty string. For example, "a" becomes "A".
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * This method converts a julian day to a readable date format.
     *
     * @param julianDay The julian day to convert
     * @return Human readable Date in UX Format.
     */
    public static String convertDateToUXFormat(int julianDay) {
        // setJulianDay returns milliseconds, and SimpleDateFormat.format accepts a Number as a
        // date.
        Time dayTime = new Time();
        TimeZone tz = TimeZone.getDefault();

        final long milliSeconds = System.currentTimeMillis();
        // getOffset returns milliseconds including daylight saving, while getJulianDay wants
        // seconds. For example, UTC+3:30 is 12600000 / 1000 = 12600.
        final int offset = tz.getOffset(milliSeconds) / 1000;
        final int currentDay = Time.getJulianDay(milliSeconds, offset);

        // Locale.US keeps the day and month names in English whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d", Locale.US);

        String dateFormat;

        if (julianDay == currentDay) {
            dateFormat = "Today, " + formatter.format(dayTime.setJulianDay(julianDay));
        } else {
            dateFormat = formatter.format(dayTime.setJulianDay(julianDay));
        }

        return dateFormat;
    }

    /**
     * Gets today's julian day.
     */
    public static int getTodaysJulianDay() {
        // Same computation as convertDateToUXFormat, so the day changes at local midnight, not UTC
        // midnight.
        TimeZone tz = TimeZone.getDefault();

        final long milliSeconds = System.currentTimeMillis();
        final int offset = tz.getOffset(milliSeconds) / 1000;
        return Time.getJulianDay(milliSeconds, offset);
    }

    /**
     * Checks if the internet connection is established.
     *
     * @return true if an active network is connected.
     */
    public static boolean internetConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats as disconnected.
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Downloads a quote from the web and stores it in the database.
     */
    public static void downloadQuote(Context context, int date) {
        // DownloadQuoteService reads this day back from the URI's second path segment.
        String stringJDay = String.valueOf(date);

        Uri dateURI = DBContract.BASE_CONTENT_URI.buildUpon()
                .appendPath("date").appendPath(stringJDay).build();

        // Each call queues one intent, and the service handles them one after another.
        context.startService(new Intent(context, DownloadQuoteService.class)
                .setData(dateURI));
    }

    /**
     * Sets an Alarm to send a network transactions broadcast one second after midnight
     */
    public static void setDailyNetworkTransactionsAlarm(Context context) {
        // Request code 0 with the same intent returns the same PendingIntent each time. A new
        // alarm therefore replaces the pending one instead of adding a second.
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Identifying the PendingIntent
        Intent notificationIntent = new Intent(context,
                DailyNetworkTransactionsReceiver.class);

        // Making the PendingIntent cancelable
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                notificationIntent, 0);

        // Getting the time triggers
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        // The lenient Calendar rolls hour 24 into 00:00 of the next day, so the trigger is
        // 00:00:01 tomorrow. Milliseconds keep their current value, so it can fire up to 999 ms
        // later.
        alarmTime.set(Calendar.HOUR_OF_DAY, 24);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 1);

        // Creating the alarm with exact triggers that do not repeat.
        // This constitutes of two alarm implementations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC, alarmTime.getTimeInMillis(),
                    alarmIntent);
        else
            alarmManager.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), alarmIntent);
    }

    /**
     * Sets an Alarm to send the daily notification broadcast at the preferred hour
     */
    public static void setDailyNotificationAlarm(Context context,
                                                 String alarmPreference) {
        // Same PendingIntent scheme as the network alarm, so a later call replaces the earlier
        // notification alarm.
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Identifying the PendingIntent
        Intent notificationIntent = new Intent(context,
                DailyNotificationReceiver.class);

        // Making the PendingIntent cancelable
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                notificationIntent, 0);

        // Preference values for the alarm time
        int requiredTriggerTime = 0;

        // Setting the hour that matches the preference
        if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_none))) {
            // "None" still schedules an alarm for hour 0; it is canceled at the end. An
            // unrecognized value also gives hour 0 but is not canceled.
            requiredTriggerTime = 0;
        } else if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_morning))) {
            requiredTriggerTime = 8;
        } else if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_noon))) {
            requiredTriggerTime = 12;
        } else if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_evening))) {
            requiredTriggerTime = 16;
        } else if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_night))) {
            requiredTriggerTime = 20;
        }

        // Computing the time triggers
        Calendar actualTime = Calendar.getInstance();
        actualTime.setTimeInMillis(System.currentTimeMillis());

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        alarmTime.set(Calendar.HOUR_OF_DAY, requiredTriggerTime);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        // If the user wants an alarm before the actual time, we add 24 h
        if (!alarmTime.after(actualTime)) {
            requiredTriggerTime += 24;
            alarmTime.set(Calendar.HOUR_OF_DAY, requiredTriggerTime);
            alarmTime.set(Calendar.MINUTE, 0);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
        }

        // Creating the alarm with exact triggers that do not repeat.
        // This constitutes of two alarm implementations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC, alarmTime.getTimeInMillis(),
                    alarmIntent);
        else
            alarmManager.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), alarmIntent);

        // If the user chooses not to get alarmed, cancel it.
        if (alarmPreference.equals(context
                .getString(R.string.prefs_alarm_none))) {
            // Canceling after setting removes the alarm just scheduled and any earlier one that
            // shares this PendingIntent.
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Get the current version name.
     *
     * @return The current app's version name.
     */
    public static String getVersion(Context context) {
        // "N/A" is returned when the package lookup fails.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return "N/A";
    }
}
