/*
 * Fills every home-screen widget instance with the newest quote from the quotes table. onUpdate
 * reads one row, writes the quote, author and date into a RemoteViews layout for each widget id,
 * and makes a tap open MainActivity. If the table has no rows, no widget is changed.
 */
package com.solraren.todaysquote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.solraren.todaysquote.data.DBContract;
import com.solraren.todaysquote.utility.Utility;

public class QuoteAppWidgetProvider extends AppWidgetProvider {

    /**
     * Fixed column positions; they line up only because the query passes a null projection, which
     * returns all columns in table order.
     */
    private static final int COLUMN_QUOTE = 1;
    private static final int COLUMN_AUTHOR = 2;
    private static final int COLUMN_DATE = 4;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Load today's quote
        Cursor quoteCursor = context.getContentResolver()
                .query(DBContract.QuotesTable.CONTENT_URI, null, null, null, "date DESC LIMIT 1");

        if (quoteCursor.moveToFirst()) {
            for (int id : appWidgetIds) {
                // Set up the RemoteViews object to use a RemoteViews layout.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.quote_appwidget);

                // Change textViews
                remoteViews.setTextViewText(R.id.widget_quote, String.format(context.getString(R.string.quote_format),
                        Utility.normalizeString(quoteCursor.getString(COLUMN_QUOTE))));
                remoteViews.setTextViewText(R.id.widget_author, String.format(context.getString(R.string.author_format),
                        quoteCursor.getString(COLUMN_AUTHOR)));
                // The date column is read as an int and turned into display text by Utility.
                remoteViews.setTextViewText(R.id.widget_date, Utility.convertDateToUXFormat(quoteCursor.getInt(COLUMN_DATE)));

                // Intent to open the main activity.
                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                // Request code 0 and no flags give every widget the same PendingIntent to
                // MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.widget_frame, pendingIntent);

                // Tell the AppWidgetManager to perform an update.
                appWidgetManager.updateAppWidget(id, remoteViews);
            }
        }

        // Closed after the loop, whether or not a row was found.
        quoteCursor.close();

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
