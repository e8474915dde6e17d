package com.solraren.todaysquote.services;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.solraren.todaysquote.data.DBContract.QuotesTable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubs.QuoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the system: the quote server stand-in behind the JVM's proxy settings,
 * the services the app started run as Android would, and stored quotes.
 */
public class QuoteTestHost {

    private static QuoteServer server;

    /** Starts the stand-in once, on a free port, and points http.proxyHost/Port at it. */
    public static QuoteServer useQuoteServer() throws IOException {
        if (server == null)
            server = new QuoteServer(0);
        useProxyPort(server.getPort());
        return server;
    }

    public static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the next service the app started, as Android would; false when there is none. */
    public static boolean runNextStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null)
            return false;
        if (intent.getComponent().getClassName().equals(DownloadQuoteService.class.getName()))
            Robolectric.buildIntentService(DownloadQuoteService.class, intent).create().get().onHandleIntent(intent);
        else
            Robolectric.buildIntentService(SyncRecentQuotesService.class, intent).create().get().onHandleIntent(intent);
        return true;
    }

    /** Runs each service the app started, in order, and returns how many ran. */
    public static int runStartedServices() {
        int count = 0;
        while (runNextStartedService())
            count++;
        return count;
    }

    /** Idles the main looper, where Volley and the loaders answer, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static long storeQuote(int date, String quote, String author, int flag) {
        ContentValues values = new ContentValues();
        values.put("quote", quote);
        values.put("author", author);
        values.put("flag", flag);
        values.put("date", date);
        Context context = RuntimeEnvironment.getApplication();
        return ContentUris.parseId(context.getContentResolver().insert(QuotesTable.CONTENT_URI, values));
    }

    /** How many stored quotes match the selection. */
    public static int countQuotes(String selection, String... selectionArgs) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(QuotesTable.CONTENT_URI, null, selection, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Ends the first run, as WelcomeActivity's button does. */
    public static void endFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("first_time_pref_name", Context.MODE_PRIVATE)
                .edit().putBoolean("first_time_key", false).commit();
    }
}
