/*
 * Lists the most recent quotes, newest first, limited to 7 or 30 rows by a preference, through a
 * CursorLoader feeding a QuotesAdapter. A long press passes the row id to Utility.toggleFlag, and
 * the sync menu item starts SyncRecentQuotesService when online or shows a dialog otherwise. While
 * the fragment is started it is registered on EventBus, and each SyncRecentQuotesEvent produces a
 * dialog with the count of new quotes. onStart restarts the loader when the preference no longer
 * matches the limit used by the last query.
 */
package com.solraren.todaysquote;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.todaysquote.adapters.QuotesAdapter;
import com.solraren.todaysquote.data.DBContract.QuotesTable;
import com.solraren.todaysquote.services.SyncRecentQuotesService;
import com.solraren.todaysquote.utility.SyncRecentQuotesEvent;
import com.solraren.todaysquote.utility.Utility;

import de.greenrobot.event.EventBus;

public class RecentQuotesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int RECENT_QUOTES_LOADER_ID = 1;
    private QuotesAdapter mQuotesAdapter;
    /**
     * Row limit used by the current loader; onCreateLoader sets it and onStart compares it against
     * the preference.
     */
    private int mNumDays;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quotes_list, container, false);

        mQuotesAdapter = new QuotesAdapter(getActivity(), null, 0);
        ListView quotesListView = (ListView) rootView.findViewById(R.id.quotes_list_listView);
        quotesListView.setAdapter(mQuotesAdapter);
        quotesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the row's _id from the cursor, and returning true consumes the long
                // press.
                Utility.toggleFlag(getActivity(), id);
                return true;
            }
        });

        // Unlike the favorites screen, this screen always offers the sync menu.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        getActivity().setTitle(getString(R.string.nav_drawer_item_recent));

        getLoaderManager().initLoader(RECENT_QUOTES_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recent_quotes_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_sync:
                // The service is started only with a connection; offline, only an informational
                // dialog appears and nothing else is done.
                if (Utility.internetConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), SyncRecentQuotesService.class);
                    getActivity().startService(intent);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.internet_connection_title))
                            .setMessage(getString(R.string.sync_no_internet_message))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onStart() {
        int updatedNumDays = getNumberOfRecentQuotesToShow();
        // Catches a change made in settings while this fragment was stopped: for example, a stored
        // limit of 30 with the preference now set to week gives 7, so the loader restarts and
        // onCreateLoader queries with LIMIT 7.
        if (mNumDays != updatedNumDays)
            getLoaderManager().restartLoader(RECENT_QUOTES_LOADER_ID, null, this);

        // Registered only between onStart and onStop, so sync results are shown only while the
        // fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // make sure menu is refreshed
        getActivity().invalidateOptionsMenu();
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        mNumDays = getNumberOfRecentQuotesToShow();
        // The limit is appended to the sort order, so the default gives the sort string "date DESC
        // LIMIT 30".
        return new CursorLoader(getActivity(),
                QuotesTable.CONTENT_URI,
                null,
                null,
                null,
                "date DESC LIMIT " + mNumDays);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        mQuotesAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mQuotesAdapter.swapCursor(null);
    }

    private int getNumberOfRecentQuotesToShow() {
        // Default of 30 rows; only the stored value "week" lowers it to 7, and any other value
        // keeps 30.
        int numDays = 30;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String numDaysString = sharedPreferences.getString(getString(R.string.prefs_recent_quotes_key),
                getString(R.string.prefs_recent_quotes_default));

        if (numDaysString != null && numDaysString.equals("week"))
            numDays = 7;

        return numDays;
    }

    /**
     * EventBus calls this on the main thread for each posted SyncRecentQuotesEvent, so it can
     * build a dialog directly.
     */
    public void onEventMainThread(SyncRecentQuotesEvent syncRecentQuotesEvent) {

        String message;
        int num = syncRecentQuotesEvent.getNumber();

        // Picks the message by count: 0 gives the plain synced text with no number, 1 the singular
        // format, and any other count, for example 4, the plural format with 4 inserted.
        if (num == 0)
            message = getString(R.string.recent_quotes_synced);
        else if (num == 1)
            message = String.format(getString(R.string.recent_quotes_synced_new_one), num);
        else
            message = String.format(getString(R.string.recent_quotes_synced_new), num);

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.synced_title))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
