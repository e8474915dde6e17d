/*
 * Tests DownloadQuoteService end to end against a local HTTP server that the app reaches through
 * the JVM's http proxy settings. Each test asks Utility.downloadQuote for today's Julian day, runs
 * the started services through QuoteTestHost, and idles the main looper until the outcome shows.
 * The outcome is one of three things: a stored row, a DownloadQuoteEvent collected from the
 * default EventBus, or a change in NetworkReceiver's enabled state. The cases covered are a
 * success, an already stored day with removal of old rows, an HTTP error status, and a refused
 * connection that is retried after a connectivity broadcast.
 */
package com.solraren.todaysquote.services;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.solraren.todaysquote.receivers.NetworkReceiver;
import com.solraren.todaysquote.utility.DownloadQuoteEvent;
import com.solraren.todaysquote.utility.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.QuoteServer;

import static com.solraren.todaysquote.services.QuoteTestHost.countQuotes;
import static com.solraren.todaysquote.services.QuoteTestHost.runStartedServices;
import static com.solraren.todaysquote.services.QuoteTestHost.storeQuote;
import static com.solraren.todaysquote.services.QuoteTestHost.useProxyPort;
import static com.solraren.todaysquote.services.QuoteTestHost.useQuoteServer;
import static com.solraren.todaysquote.services.QuoteTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadQuoteServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final int today = Utility.getTodaysJulianDay();
    /**
     * onEvent fills this list with each event's isSuccessful value, in the order the events are
     * posted.
     */
    private final List<Boolean> events = new ArrayList<>();
    private QuoteServer server;

    /**
     * The method is public and named onEvent so that the EventBus registration in setUp finds it
     * as a subscriber.
     */
    public void onEvent(DownloadQuoteEvent event) {
        events.add(event.isSuccessful());
    }

    @Before
    public void setUp() throws Exception {
        // QuoteTestHost keeps a single server for the JVM, so its request count carries over from
        // earlier tests and is reset here. useQuoteServer also points the proxy back at this
        // server after a test has changed the port.
        server = useQuoteServer();
        server.requests.set(0);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so unregistering keeps this instance from
        // collecting events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    private int networkReceiverState() {
        // Returns the component's enabled setting as a PackageManager constant, so the checks
        // below compare it with ENABLED or DISABLED.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkReceiver.class));
    }

    @Test
    public void fetchesStoresAndAnnouncesTodaysQuote() throws Exception {
        Utility.downloadQuote(app, today);
        // Exactly one service must have been started. Its answer arrives on the main looper, which
        // waitFor idles.
        assertEquals(1, runStartedServices());
        waitFor(() -> !events.isEmpty());

        assertEquals(1, server.requests.get());
        // The stored row must carry today's date, flag 0, and a non-empty quote and author.
        assertEquals(1, countQuotes("date = ? AND flag = 0 AND quote <> '' AND author <> ''", String.valueOf(today)));
        assertEquals(true, events.get(0));
        boolean widgetUpdated = false;
        // Any broadcast with the widget update action counts, and other broadcasts are ignored.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction());
        assertTrue(widgetUpdated);
    }

    @Test
    public void storedDaySendsNoRequestAndOldUnflaggedQuotesGo() {
        storeQuote(today, "stored", "A", 0);
        // Rows at today - 29, - 30 and - 31 place the cut-off. Only the unflagged row that is 30
        // days old is removed, while the flagged row that is 31 days old stays, so 3 of the 4 rows
        // remain.
        storeQuote(today - 29, "recent enough", "B", 0);
        storeQuote(today - 30, "too old", "C", 0);
        storeQuote(today - 31, "old favorite", "D", 1);

        Utility.downloadQuote(app, today);
        runStartedServices();

        // Because today is already stored, the server must see no request.
        assertEquals(0, server.requests.get());
        assertEquals(0, countQuotes("date = ?", String.valueOf(today - 30)));
        assertEquals(3, countQuotes(null));
    }

    @Test
    public void errorStatusPostsAFailure() throws Exception {
        // A server with no contexts answers every request with 404.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.start();
        // Port 0 gave the failing server a free port, and the proxy now routes the app's requests
        // to it.
        useProxyPort(failing.getAddress().getPort());
        try {
            Utility.downloadQuote(app, today);
            runStartedServices();
            waitFor(() -> !events.isEmpty());
        } finally {
            // The server is stopped in finally, so a failed wait does not leave it bound.
            failing.stop(0);
        }
        assertEquals(false, events.get(0));
        assertEquals(0, countQuotes(null));
        // Unlike the refused connection below, an HTTP error must leave NetworkReceiver not
        // enabled.
        assertTrue(networkReceiverState() != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Test
    public void refusedConnectionWaitsForTheNetworkToRetry() throws Exception {
        // Opening and then closing a ServerSocket leaves a local port with nothing listening, so
        // the app's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        useProxyPort(closed.getLocalPort());
        closed.close();

        Utility.downloadQuote(app, today);
        runStartedServices();
        waitFor(() -> networkReceiverState() == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, networkReceiverState());
        // No event may be posted while the download is waiting for the network.
        assertTrue(events.isEmpty());

        // The proxy is pointed back at the working server before the connectivity change is
        // announced.
        useQuoteServer();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast, which must start the download service once more.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, runStartedServices());
        // Once the retry succeeds, NetworkReceiver must be disabled again.
        waitFor(() -> networkReceiverState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(1, countQuotes("date = ?", String.valueOf(today)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, networkReceiverState());
    }
}
