package com.solraren.todaysquote.data;

import android.net.Uri;

/**
 * Names the quotes table and its content URIs. The base URI has no path, so
 * Utility.downloadQuote's "date/<day>" sits at path segments 0 and 1.
 */
public class DBContract {

    public static final String CONTENT_AUTHORITY = "com.solraren.todaysquote";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Columns, in this order: _id, quote, author, flag (1 for a favourite), date (julian day).
     */
    public static final class QuotesTable {
        public static final String TABLE_NAME = "quotes";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }
}
