package com.solraren.todaysquote.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solraren.todaysquote.utility.Utility;

/**
 * Fires just after midnight: downloads the new day's quote and arms the next, non-repeating,
 * alarm.
 */
public class DailyNetworkTransactionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utility.downloadQuote(context, Utility.getTodaysJulianDay());
        Utility.setDailyNetworkTransactionsAlarm(context);
    }
}
