package com.solraren.todaysquote.utility;

/**
 * Posted when a quote download process is complete.
 */
public class DownloadQuoteEvent {
    /**
     * true only when today's quote was stored; false for non-network failures.
     */
    private boolean successful;

    public DownloadQuoteEvent(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
