/*
 * Holds one QuotesDBHelper and maps each ContentProvider call onto the same SQLite operation on
 * the quotes table. The uri argument is never read by query, insert, delete or update, so every
 * URI reaches the same table. Each query's cursor watches QuotesTable.CONTENT_URI, and every write
 * signals on that same URI.
 */
package com.solraren.todaysquote.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solraren.todaysquote.data.DBContract.QuotesTable;

/**
 * Serves the quotes table at QuotesTable.CONTENT_URI. Callers' projection, selection, arguments
 * and sort order ("date DESC LIMIT 30" included) are passed to SQLite as given. Every change
 * notifies the URI, so the cursors' loaders reload.
 */
public class QuotesProvider extends ContentProvider {

    private QuotesDBHelper mDBHelper;

    @Override
    public boolean onCreate() {
        // This only builds the helper; SQLiteOpenHelper opens or creates the database file on the
        // first getReadableDatabase or getWritableDatabase call.
        mDBHelper = new QuotesDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = mDBHelper.getReadableDatabase().query(QuotesTable.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        // Registering on the table URI means any notifyChange after an insert, delete or update
        // marks this cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), QuotesTable.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        // This always returns the directory type, whatever URI is asked about.
        return "vnd.android.cursor.dir/" + DBContract.CONTENT_AUTHORITY + "." + QuotesTable.TABLE_NAME;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        long id = mDBHelper.getWritableDatabase().insert(QuotesTable.TABLE_NAME, null, values);
        // The notification goes out whether or not a row was actually added.
        notifyChange();
        return ContentUris.withAppendedId(QuotesTable.CONTENT_URI, id);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // SQLiteDatabase.delete with a null selection removes every row, and the row count is
        // returned as is.
        int rows = mDBHelper.getWritableDatabase().delete(QuotesTable.TABLE_NAME, selection, selectionArgs);
        notifyChange();
        return rows;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        int rows = mDBHelper.getWritableDatabase().update(QuotesTable.TABLE_NAME, values, selection,
                selectionArgs);
        notifyChange();
        return rows;
    }

    /**
     * Passing a null observer means no registered observer is skipped.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(QuotesTable.CONTENT_URI, null);
    }
}
