/*
 * On each alarm, looks up today's quote through the provider and posts a notification with the
 * author as title and the quote as text. Nothing is posted when today's quote has not been stored
 * yet. Either way, it then re-arms from the stored notification-time preference, or from the
 * default when none is stored.
 */
package com.solraren.todaysquote.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.solraren.todaysquote.MainActivity;
import com.solraren.todaysquote.R;
import com.solraren.todaysquote.data.DBContract;
import com.solraren.todaysquote.utility.Utility;

/**
 * Fires at the preferred hour: notifies today's stored quote, which opens MainActivity when
 * tapped, and arms the next, non-repeating, alarm.
 */
public class DailyNotificationReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so each day's notification replaces the previous one if it is still showing.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With this two-column projection, index 0 below is the quote and index 1 is the author,
        // unlike the full-row indexes used in the adapters.
        Cursor cursor = context.getContentResolver().query(DBContract.QuotesTable.CONTENT_URI,
                new String[]{"quote", "author"}, "date = ?",
                new String[]{String.valueOf(Utility.getTodaysJulianDay())}, null);

        if (cursor.moveToFirst()) {
            String quote = String.format(context.getString(R.string.quote_format),
                    Utility.normalizeString(cursor.getString(0)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), 0);

            // BigTextStyle shows a long quote in full when expanded. Auto-cancel removes the
            // notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_quote)
                    .setContentTitle(String.format(context.getString(R.string.author_format), cursor.getString(1)))
                    .setContentText(quote)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(quote))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, builder.build());
        }
        // The cursor is closed before re-arming, on both the found and the empty path.
        cursor.close();

        // This runs even when no quote was found, so a missing download skips one notification but
        // not the ones after it.
        Utility.setDailyNotificationAlarm(context, PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.prefs_alarm_key), context.getString(R.string.prefs_alarm_default)));
    }
}
