package com.solraren.todaysquote.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solraren.todaysquote.QuoteAppWidgetProvider;
import com.solraren.todaysquote.R;
import com.solraren.todaysquote.data.DBContract;
import com.solraren.todaysquote.receivers.NetworkReceiver;
import com.solraren.todaysquote.utility.DownloadQuoteEvent;
import com.solraren.todaysquote.utility.Utility;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IntentService} responsible for handling requests through Volley.
 */
public class DownloadQuoteService extends IntentService {
    /**
     * Logs below cover JSON, network and other request failures, since those paths never reach the
     * database.
     */
    private static final String LOG_TAG = DownloadQuoteService.class.getSimpleName();

    // JSON object keys
    private static final String JSON_QUOTE = "quote";
    private static final String JSON_AUTHOR = "author";
    private static final String JSON_FLAG = "flag";
    private static final String JSON_DATE = "date";

    /**
     * IntentService runs onHandleIntent on one worker thread with this name and handles queued
     * intents one at a time.
     */
    public DownloadQuoteService() {
        super("DownloadQuoteService");
    }

    /**
     * Expects the data URI built by Utility.downloadQuote. When that day's quote is already
     * stored, no request is sent. The old-quote cleanup at the end runs in both cases.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Getting the julian day from the URI
        final int julianDay = getJulianDay(intent.getData());

        // Building the server URL with the day as a query
        String serverURL = "http://quotes.example/today_quote/quote.php?date=" + julianDay;

        // Check if the quote is already in the database
        Cursor quoteCursor = getContentResolver().query(
                DBContract.QuotesTable.CONTENT_URI,
                new String[]{"date"},
                "date = ?",
                new String[]{String.valueOf(julianDay)},
                null
        );

        // Will be true if the quote exists already
        boolean quoteAlreadyExists = quoteCursor.moveToFirst();

        // Closing the IO
        quoteCursor.close();

        // If the quote does not exist, do a network request.
        // If it was, do nothing.
        if (!quoteAlreadyExists) {
            // For toggling the network receiver depending on the request result
            final ComponentName networkReceiver = new ComponentName(this, NetworkReceiver.class);
            // Made final so the Volley callbacks can toggle the receiver. Those callbacks usually
            // run after onHandleIntent has returned.
            final PackageManager packageManager = getPackageManager();

            // The queue that's going to manage requests
            final RequestQueue requestQueue = Volley.newRequestQueue(this);

            // Creating a JSon request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, serverURL,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The queue serves this one request, so its threads stop once it answers
                            requestQueue.stop();

                            // Storing the quote to SQLite
                            try {
                                // A JSON error inserts no row and is posted as a failure. The
                                // receiver below is still disabled because the server was reached.
                                parseAndStoreQuote(response);
                            } catch (JSONException e) {
                                EventBus.getDefault().post(new DownloadQuoteEvent(false));
                                Log.e(LOG_TAG, "JSONException Error: " + e.getMessage());
                            }

                            // Disabling the receiver because requests are successful
                            if (packageManager.getComponentEnabledSetting(networkReceiver)
                                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                                // DONT_KILL_APP keeps the app process alive while the receiver's
                                // enabled state changes.
                                packageManager.setComponentEnabledSetting(networkReceiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            }
                        }
                    }, new Response.ErrorListener() {
                // Only a NetworkError turns on the receiver for a retry. Other failures, such as
                // server errors or timeouts, are shown once and not retried here.
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    if (error instanceof NetworkError) {                            // No internet
                        // Enabling the receiver in order to retry once the network is back
                        packageManager.setComponentEnabledSetting(networkReceiver,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        Log.e(LOG_TAG, "Network Error: " + error.getMessage());
                    } else {                                                        // Other errors
                        // Show a toast notifying the error to the user
                        Toast.makeText(DownloadQuoteService.this, getString(R.string.update_failed),
                                Toast.LENGTH_SHORT).show();
                        // Besides a bad response body, failures reach subscribers only through
                        // this branch. A NetworkError posts no event.
                        EventBus.getDefault().post(new DownloadQuoteEvent(false));
                        Log.e(LOG_TAG, "General Error: " + error.getMessage());
                    }
                }
            });

            // Should not store request in cache
            jsonObjectRequest.setShouldCache(false);

            // Adding the request to the queue
            requestQueue.add(jsonObjectRequest);
        }

        // Remove unflagged quotes that are 30 days old or older
        removeOldQuotes();
    }

    /**
     * Reads the second path segment. Utility.downloadQuote appends "date" and then the day, so the
     * day sits at index 1 when the base URI has no path. A non-numeric segment throws
     * NumberFormatException.
     */
    private int getJulianDay(Uri uri) {
        return Integer.valueOf(uri.getPathSegments().get(1));
    }

    /**
     * All four keys are required. A missing or mistyped one throws before the insert, so a partial
     * row is never written.
     */
    private void parseAndStoreQuote(JSONObject response) throws JSONException {
        // Extracting data, parsing, and storing the quote in the database
        String quote = response.getString(JSON_QUOTE);
        String author = response.getString(JSON_AUTHOR);
        int flag = response.getInt(JSON_FLAG);
        // The stored date comes from the response, not from the day that was requested.
        int date = response.getInt(JSON_DATE);

        // The data which is going to get stored in the database
        ContentValues newQuote = new ContentValues();

        // Storing the data
        newQuote.put("quote", quote);
        newQuote.put("author", author);
        newQuote.put("flag", flag);
        newQuote.put("date", date);

        // Storing the data in SQLite
        getContentResolver().insert(DBContract.QuotesTable.CONTENT_URI, newQuote);

        // If it was today's quote, notify the observers and update the widget
        if (date == Utility.getTodaysJulianDay()) {
            // Notify the subscribers that the quote has been loaded
            EventBus.getDefault().post(new DownloadQuoteEvent(true));

            // Notify the widget to refresh
            Intent updateIntent = new Intent(this, QuoteAppWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Every placed widget id goes into the broadcast so the provider refreshes all of
            // them.
            int[] appWidgetIds = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), QuoteAppWidgetProvider.class));

            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            sendBroadcast(updateIntent);
        }
    }

    /**
     * The query selects only unflagged rows dated today - 30 or earlier. For example, today
     * 2457150 selects 2457120 and older.
     */
    private void removeOldQuotes() {
        // Only checking for quotes whose flag is 0
        Cursor cursor = getContentResolver().query(
                DBContract.QuotesTable.CONTENT_URI,
                new String[]{"flag", "date"},
                "flag = ? AND date <= ?",
                new String[]{"0", String.valueOf(Utility.getTodaysJulianDay() - 30)},
                null
        );

        // Iterating through the filtered cursor and deleting the old quotes
        while (cursor.moveToNext()) {
            // Index 1 is "date" in the projection {"flag", "date"}.
            int date = cursor.getInt(1);
            getContentResolver().delete(
                    DBContract.QuotesTable.CONTENT_URI,
                    "date = ?",
                    new String[]{String.valueOf(date)}
            );
        }

        cursor.close();
    }
}
