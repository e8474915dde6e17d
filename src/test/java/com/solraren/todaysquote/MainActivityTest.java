/*
 * Robolectric tests that drive MainActivity through its lifecycle, using QuoteTestHost helpers for
 * stored quotes, the first-run flag and started services. They cover the first-run detour through
 * WelcomeActivity, showing a stored quote, downloading a missing one and the offline message. They
 * also cover drawer and menu navigation, back handling, and applying a changed theme on return.
 * Every test but the first calls endFirstRun before building the activity, because otherwise
 * MainActivity finishes at once and opens the welcome screen, as the first test shows.
 */
package com.solraren.todaysquote;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.todaysquote.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.solraren.todaysquote.services.QuoteTestHost.endFirstRun;
import static com.solraren.todaysquote.services.QuoteTestHost.runStartedServices;
import static com.solraren.todaysquote.services.QuoteTestHost.storeQuote;
import static com.solraren.todaysquote.services.QuoteTestHost.useQuoteServer;
import static com.solraren.todaysquote.services.QuoteTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment's views sit in the activity's view tree, so the activity can find them by id.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchGoesThroughWelcomeWhichArmsBothAlarms() {
        // On a first launch create() alone is enough: the activity finishes and queues an Intent
        // for WelcomeActivity instead of showing its content.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        // setup() runs create, start and resume so the button is live; it reuses the Intent from
        // the previous step.
        WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        welcomeActivity.findViewById(R.id.welcome_start_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcomeActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcomeActivity.isFinishing());
        // Two alarms are expected, the daily download and the notification, both armed by the
        // click.
        assertEquals(2, shadowOf(welcomeActivity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());

        // A fresh MainActivity sees the flag written by the click and stays open.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).create().get();
        assertFalse(later.isFinishing());
    }

    @Test
    public void showsTodaysStoredQuote() {
        endFirstRun();
        storeQuote(Utility.getTodaysJulianDay(), "stay hungry", "Ann", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored "stay hungry" is shown capitalised inside curly quotes, through
        // normalizeString and the quote_format string together.
        assertEquals("\u201CStay hungry\u201D", text(activity, R.id.todays_quote));
        // author_format puts an em dash and a space before the name.
        assertEquals("\u2014 Ann", text(activity, R.id.todays_author));
        assertTrue(text(activity, R.id.todays_date).startsWith("Today, "));
        assertEquals("Today", activity.getTitle().toString());
    }

    @Test
    public void downloadsAMissingQuoteAndShowsIt() throws Exception {
        endFirstRun();
        useQuoteServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly one service start is expected, the download for today's missing quote, and
        // running it lets the result reach the fragment.
        assertEquals(1, runStartedServices());
        // The author line stays empty until a downloaded quote is shown, so non-empty text marks
        // that the download is done.
        waitFor(() -> !text(activity, R.id.todays_author).isEmpty());
        assertTrue(text(activity, R.id.todays_author).startsWith("\u2014 "));
        assertTrue(text(activity, R.id.todays_date).startsWith("Today, "));
    }

    @Test
    public void offlineWithoutTodaysQuoteSaysSo() {
        endFirstRun();
        // A null active network makes the app see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_connection), text(activity, R.id.todays_quote));
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void drawerRowsAndMenuOpenTheirScreensAndBackClosesTheDrawer() {
        endFirstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_listView);
        // Positions 1, 2 and 0 open these screens in turn, ending back on today's screen. Position
        // 3 starts SettingsActivity instead of swapping a fragment.
        Class<?>[] screens = {RecentQuotesFragment.class, FavoriteQuotesFragment.class, TodaysQuoteFragment.class};
        int[] positions = {1, 2, 0};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, positions[i], positions[i]);
            // Fragment commits are asynchronous; running them now lets findFragmentById see the
            // new screen.
            activity.getFragmentManager().executePendingTransactions();
            assertEquals(screens[i], activity.getFragmentManager().findFragmentById(R.id.container_main).getClass());
        }
        drawer.performItemClick(null, 3, 3);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The settings item in the options menu leads to the same activity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View pane = activity.findViewById(R.id.drawer_pane);
        drawerLayout.openDrawer(pane, false);
        // While the drawer is open, back only starts closing it and does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Robolectric draws no frames: the closing slide settles on the next computeScroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(pane));
        // With the drawer closed, back falls through and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void darkThemeAppliesOnReturn() {
        endFirstRun();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The dark-theme preference is unset at first, so the light theme is in use.
        assertFalse(controller.get().isDarkTheme());
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean(controller.get().getString(R.string.prefs_dark_theme_key), true).commit();
        // This replays leaving and returning through stop and restart, as when coming back from
        // settings.
        controller.pause().stop().restart().start().resume();
        // Idling runs anything posted during the return before isDarkTheme is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isDarkTheme());
    }
}
