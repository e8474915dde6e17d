/*
 * Lists quotes whose flag column is 1, newest first, through a CursorLoader feeding a
 * QuotesAdapter, with an empty-state view when there are none. A long press on a row asks for
 * confirmation and then passes the row id to Utility.toggleFlag. A menu item asks for confirmation
 * and then runs RemoveAllFavoriteQuotes on a background thread, which sets flag to 0 on every
 * flagged row. onLoadFinished decides both whether the empty view shows and whether that menu is
 * offered, so the options menu follows the current list size.
 */
package com.solraren.todaysquote;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solraren.todaysquote.adapters.QuotesAdapter;
import com.solraren.todaysquote.data.DBContract.QuotesTable;
import com.solraren.todaysquote.utility.Utility;

public class FavoriteQuotesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int FAVORITE_QUOTES_LOADER_ID = 2;
    private QuotesAdapter mQuotesAdapter;
    private FrameLayout mNoQuotesLayout;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quotes_list, container, false);

        // Starts with no cursor; rows appear once onLoadFinished swaps in the loaded cursor.
        mQuotesAdapter = new QuotesAdapter(getActivity(), null, 0);
        ListView quotesListView = (ListView) rootView.findViewById(R.id.quotes_list_listView);
        quotesListView.setAdapter(mQuotesAdapter);
        quotesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.remove_favorite_quotes_list_title))
                        .setMessage(getString(R.string.remove_favorite_quotes_list_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Utility.toggleFlag(getActivity(), id);
                                Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press so a normal click is not also fired.
                return true;
            }
        });

        mNoQuotesLayout = (FrameLayout) rootView.findViewById(R.id.no_favorite_quotes_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returns rotation control to the system and the device settings while this list is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        getActivity().setTitle(getString(R.string.nav_drawer_item_favorite));

        // initLoader reuses an existing loader with this id, so after a configuration change the
        // cursor is delivered again instead of being queried again.
        getLoaderManager().initLoader(FAVORITE_QUOTES_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorite_quotes_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_remove_all:
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.remove_favorite_quotes_list_title))
                        .setMessage(getString(R.string.remove_favorite_quotes_list_message_all))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The database work runs in doInBackground, off the main thread;
                                // the dialog closes as soon as the task has been started.
                                new RemoveAllFavoriteQuotes().execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onStop() {
        // make sure menu is refreshed
        getActivity().invalidateOptionsMenu();
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Selects all columns of rows whose flag is 1, sorted by date with the newest first; the
        // remove-all task uses the same filter.
        return new CursorLoader(getActivity(),
                QuotesTable.CONTENT_URI,
                null,
                "flag = ?",
                new String[]{"1"}, "date DESC");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // moveToFirst is false on an empty cursor, and that case shows the empty-state layout.
        if (!data.moveToFirst())
            mNoQuotesLayout.setVisibility(View.VISIBLE);
        else
            mNoQuotesLayout.setVisibility(View.GONE);

        // The remove-all menu appears only with two or more favorites; for example, a count of 1
        // invalidates and hides the menu, and a later load with 2 rows brings it back.
        if (data.getCount() > 1)
            setHasOptionsMenu(true);
        else {
            getActivity().invalidateOptionsMenu();
            setHasOptionsMenu(false);
        }

        // swapCursor hands the new cursor to the adapter without closing the old one, which the
        // loader manages.
        mQuotesAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mQuotesAdapter.swapCursor(null);
    }

    /**
     * Clears every favorite in one background pass and reports it with a toast; it uses only the
     * application context, so neither step needs the fragment.
     */
    private class RemoveAllFavoriteQuotes extends AsyncTask<Void, Void, Void> {

        /**
         * Index of _id in the two-column projection used by the query below.
         */
        private static final int COLUMN_ID = 0;

        /**
         * Taken while the fragment is attached, since a rotation or another screen can detach it
         * before the task ends.
         */
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(final Void... params) {
            // load cursor
            Cursor favoriteQuotes = mContext.getContentResolver()
                    .query(QuotesTable.CONTENT_URI,
                            new String[]{"_id", "flag"},
                            "flag = ?",
                            new String[]{"1"}, null);

            // One ContentValues object that sets flag to 0 is reused for every row update.
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("flag", 0);

            // Each flagged row is updated by its own _id, so the number of update calls equals the
            // number of favorites; for example, five favorites give five calls.
            while (favoriteQuotes.moveToNext()) {
                long id = favoriteQuotes.getLong(COLUMN_ID);

                mContext.getContentResolver()
                        .update(QuotesTable.CONTENT_URI, updatedValues,
                                "_id = ?", new String[]{String.valueOf(id)});
            }

            // Closed after the loop, so the cursor is released once all ids have been read.
            favoriteQuotes.close();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // Runs on the main thread after doInBackground returns.
            Toast.makeText(mContext, mContext.getString(R.string.favorite_quotes_removed_message), Toast.LENGTH_SHORT).show();
        }
    }
}
