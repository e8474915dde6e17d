/*
 * Carries how many missing days SyncRecentQuotesService requested downloads for, posted via
 * EventBus.
 */
package com.solraren.todaysquote.utility;

public class SyncRecentQuotesEvent {
    private int number;

    public SyncRecentQuotesEvent(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
