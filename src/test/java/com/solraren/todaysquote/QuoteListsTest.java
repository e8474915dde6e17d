/*
 * Robolectric tests for the recent and favourite quote lists opened from MainActivity's drawer,
 * and for the sync action. Each test stores rows, opens a list, and then acts through long
 * presses, menu items and dialogs. After each write it waits for the list's row count or a view to
 * change, because the list reloads only after the provider's change notification. The sync tests
 * check which download services are started for missing days and the count the dialog reports.
 */
package com.solraren.todaysquote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.todaysquote.services.DownloadQuoteService;
import com.solraren.todaysquote.services.SyncRecentQuotesService;
import com.solraren.todaysquote.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.solraren.todaysquote.services.QuoteTestHost.countQuotes;
import static com.solraren.todaysquote.services.QuoteTestHost.endFirstRun;
import static com.solraren.todaysquote.services.QuoteTestHost.runNextStartedService;
import static com.solraren.todaysquote.services.QuoteTestHost.storeQuote;
import static com.solraren.todaysquote.services.QuoteTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {

    /**
     * These are the drawer positions of the two list screens; 0 is today's screen and 3 opens
     * settings.
     */
    private static final int RECENT = 1;
    private static final int FAVORITES = 2;

    /**
     * This julian day is the base for every date stored in the tests.
     */
    private final int today = Utility.getTodaysJulianDay();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // This runs before the activity is built, so MainActivity stays open instead of going to
        // the welcome screen.
        endFirstRun();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The today screen's download for its missing quote is not what these tests are about.
        shadowOf(activity).clearStartedServices();
    }

    /** Opens a screen from the drawer and waits for its list to hold count rows. */
    private ListView open(int position, int count) throws Exception {
        ((ListView) activity.findViewById(R.id.drawer_listView)).performItemClick(null, position, position);
        // Committing the fragment swap now means the list view found next belongs to the new
        // screen.
        activity.getFragmentManager().executePendingTransactions();
        return waitForRows(count);
    }

    private ListView waitForRows(final int count) throws Exception {
        // The list is looked up on the activity each time, since it belongs to whichever list
        // screen is open.
        final ListView list = (ListView) activity.findViewById(R.id.quotes_list_listView);
        waitFor(() -> list.getCount() == count);
        assertEquals(count, list.getCount());
        return list;
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly with a null view, so only the position and the adapter's
        // id reach the screen's handler.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
    }

    /**
     * This confirms the latest dialog, which in these tests is always the one just opened.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recentListShowsAWeekOrAMonthNewestFirstAndLongPressToggles() throws Exception {
        // This stores forty consecutive days, today-39 to today, which is more than the 30 a month
        // shows, so each range's limit is visible.
        for (int day = today - 39; day <= today; day++)
            storeQuote(day, "quote " + day, "Author", 0);

        // The default range shows 7 rows, and row 0 carries today's date, so the newest quote
        // comes first.
        ListView list = open(RECENT, 7);
        assertEquals(Utility.convertDateToUXFormat(today),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.quote_item_date)).getText().toString());

        // On the recent list a long press flips the flag, so the first press sets it to 1.
        longPress(list, 0);
        assertEquals(1, countQuotes("flag = 1"));
        // The favourite mark appears only after the list reloads on the provider's change
        // notification.
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.quote_item_favorite).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.quote_item_favorite).getVisibility());
        // A second press clears the flag again.
        longPress(list, 0);
        assertEquals(0, countQuotes("flag = 1"));

        // commit() stores the new range before the screen is reopened, and reopening shows 30 of
        // the 40 rows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.prefs_recent_quotes_key), "month").commit();
        open(RECENT, 30);
    }

    @Test
    public void favoritesListRemovesOneAndThenAllAfterConfirming() throws Exception {
        // Three rows have flag 1 and one has 0, so the favourites list holds 3 rows.
        storeQuote(today - 2, "first", "A", 1);
        storeQuote(today - 1, "second", "B", 1);
        storeQuote(today, "third", "C", 1);
        storeQuote(today - 3, "not a favorite", "D", 0);

        ListView list = open(FAVORITES, 3);
        // The empty-list message stays hidden while any favourite exists.
        assertEquals(View.GONE, activity.findViewById(R.id.no_favorite_quotes_view).getVisibility());

        // On the favourites list a long press asks for confirmation before the quote is removed.
        longPress(list, 0);
        answerYes();
        waitForRows(2);
        assertEquals(2, countQuotes("flag = 1"));

        // Remove-all also asks first; afterwards no row has flag 1 and the empty message shows.
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        answerYes();
        waitForRows(0);
        assertEquals(0, countQuotes("flag = 1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_favorite_quotes_view).getVisibility());
    }

    @Test
    public void removeAllFinishesAfterARotation() throws Exception {
        storeQuote(today - 1, "first", "A", 1);
        storeQuote(today, "second", "B", 1);
        open(FAVORITES, 2);
        // AsyncTask background work now lands in this list, so the test decides when it runs.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        answerYes();
        // This waits until the remove-all work has been queued.
        waitFor(() -> !background.isEmpty());
        // The activity is recreated before the queued work runs, so the flags must still be
        // cleared and the toast must still show after the rotation.
        controller.recreate();
        background.get(0).run();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(0, countQuotes("flag = 1"));
        assertEquals(activity.getString(R.string.favorite_quotes_removed_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncOfflineExplainsAndStartsNothing() throws Exception {
        // Nothing is stored, so the recent list opens with 0 rows.
        open(RECENT, 0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertEquals(activity.getString(R.string.sync_no_internet_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void syncDownloadsEachMissingDayAndShowsTheCount() throws Exception {
        // Days today-4, today-2 and today are stored, which leaves today-3 and today-1 missing in
        // that span.
        storeQuote(today - 4, "a", "A", 0);
        storeQuote(today - 2, "b", "B", 0);
        storeQuote(today, "c", "C", 0);
        open(RECENT, 3);

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertEquals(SyncRecentQuotesService.class.getName(),
                shadowOf(activity).peekNextStartedService().getComponent().getClassName());
        // Running the sync service shows a dialog that reports 2 new days with the plural string.
        runNextStartedService();
        assertEquals(String.format(activity.getString(R.string.recent_quotes_synced_new), 2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // One download start follows for each missing day, in order today-3 then today-1. Each
        // carries its day as the data URI's last path segment, and no further start follows.
        for (int missing : new int[]{today - 3, today - 1}) {
            android.content.Intent download = shadowOf(activity).getNextStartedService();
            assertEquals(DownloadQuoteService.class.getName(), download.getComponent().getClassName());
            assertEquals(String.valueOf(missing), download.getData().getLastPathSegment());
        }
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void syncWithNoStoredQuoteDownloadsToday() throws Exception {
        // With nothing stored, sync downloads only today and reports 1 with the singular string.
        open(RECENT, 0);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        runNextStartedService();
        assertEquals(String.format(activity.getString(R.string.recent_quotes_synced_new_one), 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(String.valueOf(today), shadowOf(activity).getNextStartedService().getData().getLastPathSegment());
    }
}
