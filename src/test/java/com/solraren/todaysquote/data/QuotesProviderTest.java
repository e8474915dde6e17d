/*
 * Exercises the quotes content provider through the application's ContentResolver. Rows are
 * inserted with QuoteTestHost.storeQuote, then queried with a projection, a selection and a sort
 * order that carries a LIMIT, and then updated, deleted and counted. Utility.toggleFlag is checked
 * to flip a row's flag column from 0 to 1 and back.
 */
package com.solraren.todaysquote.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.solraren.todaysquote.data.DBContract.QuotesTable;
import com.solraren.todaysquote.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solraren.todaysquote.services.QuoteTestHost.countQuotes;
import static com.solraren.todaysquote.services.QuoteTestHost.storeQuote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuotesProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the flag column of the row with the given _id. The row must exist, because on an empty
     * cursor moveToFirst leaves no row for getInt to read.
     */
    private int flagOf(long id) {
        Cursor cursor = resolver.query(QuotesTable.CONTENT_URI, new String[]{"flag"}, "_id = ?",
                new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        int flag = cursor.getInt(0);
        cursor.close();
        return flag;
    }

    @Test
    public void insertQueryWithSortAndLimitUpdateDelete() {
        // The rows are inserted out of date order, so the sort, not the insertion order, decides
        // which rows come first.
        storeQuote(10, "a", "A", 0);
        storeQuote(30, "c", "C", 0);
        storeQuote(20, "b", "B", 0);

        // The LIMIT rides on the sort order string. With dates 10, 30 and 20 sorted DESC, the two
        // rows returned are date 30 ("c") and then date 20.
        Cursor cursor = resolver.query(QuotesTable.CONTENT_URI, null, null, null, "date DESC LIMIT 2");
        // A null projection returns every column in this order, and the indexes 1 (quote) and 4
        // (date) used below depend on it.
        assertArrayEquals(new String[]{"_id", "quote", "author", "flag", "date"}, cursor.getColumnNames());
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("c", cursor.getString(1));
        cursor.moveToNext();
        assertEquals(20, cursor.getInt(4));
        cursor.close();

        ContentValues flag = new ContentValues();
        flag.put("flag", 1);
        assertEquals(1, resolver.update(QuotesTable.CONTENT_URI, flag, "date = ?", new String[]{"20"}));
        assertEquals(1, resolver.delete(QuotesTable.CONTENT_URI, "date = ?", new String[]{"10"}));
        // After date 20 is flagged and date 10 is deleted, dates 20 and 30 remain, and only one of
        // them is flagged.
        assertEquals(1, countQuotes("flag = ?", "1"));
        assertEquals(2, countQuotes(null));
    }

    @Test
    public void toggleFlagFlipsBothWays() {
        long id = storeQuote(10, "a", "A", 0);
        Utility.toggleFlag(RuntimeEnvironment.getApplication(), id);
        assertEquals(1, flagOf(id));
        Utility.toggleFlag(RuntimeEnvironment.getApplication(), id);
        assertEquals(0, flagOf(id));
    }
}
