package com.solraren.todaysquote.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solraren.todaysquote.utility.Utility;

/**
 * Enabled by DownloadQuoteService after a network error: once connectivity returns, downloads
 * today's quote again. The service disables it after an answer.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utility.internetConnected(context))
            Utility.downloadQuote(context, Utility.getTodaysJulianDay());
    }
}
