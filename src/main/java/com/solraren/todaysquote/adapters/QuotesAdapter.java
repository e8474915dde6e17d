/*
 * Turns quote rows from a cursor into list items. newView only inflates quote_list_item, and
 * bindView sets every field on each call, so a recycled row never keeps an earlier quote's text or
 * favourite mark. The cursor must carry the full row, since columns are read by fixed index.
 */
package com.solraren.todaysquote.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.solraren.todaysquote.R;
import com.solraren.todaysquote.utility.Utility;

/**
 * Binds full quote rows: the quote, its author, its date and whether it is a favourite.
 */
public class QuotesAdapter extends CursorAdapter {

    /**
     * Indexes into the full row (null projection), as in QuoteAppWidgetProvider.
     */
    private static final int COLUMN_QUOTE = 1;
    private static final int COLUMN_AUTHOR = 2;
    private static final int COLUMN_FLAG = 3;
    private static final int COLUMN_DATE = 4;

    public QuotesAdapter(Context context, Cursor c, int flags) {
        // The flags go to CursorAdapter unchanged; they decide, for example, whether it observes
        // the cursor for content changes.
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.quote_list_item, parent, false);
    }

    /**
     * CursorAdapter moves the cursor to this view's row before calling here.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.quote_item_quote)).setText(String.format(
                context.getString(R.string.quote_format), Utility.normalizeString(cursor.getString(COLUMN_QUOTE))));
        ((TextView) view.findViewById(R.id.quote_item_author)).setText(String.format(
                context.getString(R.string.author_format), cursor.getString(COLUMN_AUTHOR)));
        ((TextView) view.findViewById(R.id.quote_item_date)).setText(
                Utility.convertDateToUXFormat(cursor.getInt(COLUMN_DATE)));
        // Only a flag of 1 shows the mark. Any other value, such as 0, hides it with GONE, so it
        // takes no space in the row.
        view.findViewById(R.id.quote_item_favorite)
                .setVisibility(cursor.getInt(COLUMN_FLAG) == 1 ? View.VISIBLE : View.GONE);
    }
}
