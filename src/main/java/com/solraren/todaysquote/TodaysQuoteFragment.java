/*
 * Shows the quote stored for today's julian day in three text views, and queries the provider
 * again on every start. When no row matches, it asks Utility.downloadQuote for today's quote if a
 * connection exists, or shows a no-connection message otherwise. It listens on the default
 * EventBus only between onStart and onStop. A download that finishes while the fragment is stopped
 * is therefore picked up by the query at the next start.
 */
package com.solraren.todaysquote;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.todaysquote.data.DBContract.QuotesTable;
import com.solraren.todaysquote.utility.DownloadQuoteEvent;
import com.solraren.todaysquote.utility.Utility;

import de.greenrobot.event.EventBus;

/**
 * Shows today's stored quote, and downloads it when it is missing. The download's result arrives
 * through EventBus.
 */
public class TodaysQuoteFragment extends Fragment {

    /**
     * Indexes into the full row (null projection), as in QuoteAppWidgetProvider.
     */
    private static final int COLUMN_QUOTE = 1;
    private static final int COLUMN_AUTHOR = 2;
    private static final int COLUMN_DATE = 4;

    private TextView mQuoteTextView;
    private TextView mAuthorTextView;
    private TextView mDateTextView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todays_quote, container, false);
        mQuoteTextView = (TextView) rootView.findViewById(R.id.todays_quote);
        mAuthorTextView = (TextView) rootView.findViewById(R.id.todays_author);
        mDateTextView = (TextView) rootView.findViewById(R.id.todays_date);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.nav_drawer_item_today));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before the download below, so a quick result is not posted before
        // this fragment listens for it.
        EventBus.getDefault().register(this);

        // showTodaysQuote both fills the views and reports whether a row existed, so a stored
        // quote costs one query and no network call.
        if (!showTodaysQuote()) {
            if (Utility.internetConnected(getActivity()))
                Utility.downloadQuote(getActivity(), Utility.getTodaysJulianDay());
            else
                mQuoteTextView.setText(R.string.no_connection);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, so the views can be set directly. On success the
     * quote is read again from the provider, not taken from the event.
     */
    public void onEventMainThread(DownloadQuoteEvent downloadQuoteEvent) {
        if (downloadQuoteEvent.isSuccessful())
            showTodaysQuote();
        else
            mQuoteTextView.setText(R.string.update_failed);
    }

    /**
     * @return false when today's quote is not stored.
     */
    private boolean showTodaysQuote() {
        // This selects the full row for today's julian day, so the COLUMN_ indexes depend on the
        // table's column order.
        Cursor cursor = getActivity().getContentResolver().query(QuotesTable.CONTENT_URI, null,
                "date = ?", new String[]{String.valueOf(Utility.getTodaysJulianDay())}, null);

        // moveToFirst is false for an empty cursor. Since date is unique in the table, at most one
        // row matches.
        boolean found = cursor.moveToFirst();
        if (found) {
            mQuoteTextView.setText(String.format(getString(R.string.quote_format),
                    Utility.normalizeString(cursor.getString(COLUMN_QUOTE))));
            mAuthorTextView.setText(String.format(getString(R.string.author_format), cursor.getString(COLUMN_AUTHOR)));
            // The date column holds a julian day as an int, which convertDateToUXFormat turns into
            // display text. The test expects today's to begin with "Today, ".
            mDateTextView.setText(Utility.convertDateToUXFormat(cursor.getInt(COLUMN_DATE)));
        }

        // The cursor is closed on both the found and the not-found paths before returning.
        cursor.close();
        return found;
    }
}
