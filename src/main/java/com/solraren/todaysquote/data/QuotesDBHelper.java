package com.solraren.todaysquote.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solraren.todaysquote.data.DBContract.QuotesTable;

/**
 * Creates the quotes table. The column order matters: QuoteAppWidgetProvider reads full rows by
 * index.
 */
public class QuotesDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "quotes.db";
    private static final int DATABASE_VERSION = 1;

    public QuotesDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // One quote a day: a second answer for a stored day is ignored, which keeps its flag.
        db.execSQL("CREATE TABLE " + QuotesTable.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "quote TEXT NOT NULL, "
                + "author TEXT NOT NULL, "
                + "flag INTEGER NOT NULL DEFAULT 0, "
                + "date INTEGER NOT NULL UNIQUE ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + QuotesTable.TABLE_NAME);
        onCreate(db);
    }
}
