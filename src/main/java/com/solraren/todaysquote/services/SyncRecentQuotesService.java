package com.solraren.todaysquote.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.solraren.todaysquote.QuoteAppWidgetProvider;
import com.solraren.todaysquote.data.DBContract;
import com.solraren.todaysquote.utility.SyncRecentQuotesEvent;
import com.solraren.todaysquote.utility.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Performs a sync of the recent quotes in case of lack of internet connection
 */
public class SyncRecentQuotesService extends IntentService {
    /**
     * Position of "date" in the one-column projection below.
     */
    private static final int COLUMN_DATE = 0;

    public SyncRecentQuotesService() {
        super("SyncRecentQuotesService");
    }

    /**
     * Starts one download for each day missing between the oldest stored quote and today. The
     * posted count is requests started, not downloads finished.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        int todayJulian = Utility.getTodaysJulianDay();

        // Getting all of the days info.
        Cursor recentDaysCursor = getContentResolver().query(
                DBContract.QuotesTable.CONTENT_URI,
                new String[]{"date"},
                null,
                null,
                "date DESC"
        );

        ArrayList<Integer> availableDays = new ArrayList<>();
        ArrayList<Integer> allDays = new ArrayList<>();

        while (recentDaysCursor.moveToNext()) {
            availableDays.add(recentDaysCursor.getInt(COLUMN_DATE));
        }

        // Number of days from the oldest stored quote up to today, inclusive. With none stored,
        // today is the only day.
        int notReceivedQuotesCount = availableDays.isEmpty() ? 1
                : todayJulian - availableDays.get(availableDays.size() - 1) + 1;

        // availableDays is newest first, so its last entry is the oldest stored day. For example,
        // oldest 100 and today 105 give a count of 6, and the loop adds 100 through 105.
        for (int i = notReceivedQuotesCount; i > 0; i--) {
            allDays.add(todayJulian - i + 1);
        }

        // This aliases allDays rather than copying it, so removeAll changes both lists.
        ArrayList<Integer> missingDays = allDays;

        // Missing days which needs data loading.
        missingDays.removeAll(availableDays);

        for (int i = 0; i < missingDays.size(); i++) {
            Utility.downloadQuote(SyncRecentQuotesService.this, missingDays.get(i));
        }

        // Post the missing days count.
        EventBus.getDefault().post(new SyncRecentQuotesEvent(missingDays.size()));

        recentDaysCursor.close();

        // Notify the widget to refresh
        Intent updateIntent = new Intent(this, QuoteAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), QuoteAppWidgetProvider.class));

        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        sendBroadcast(updateIntent);
    }
}
