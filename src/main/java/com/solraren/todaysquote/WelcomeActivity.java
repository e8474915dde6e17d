/*
 * Shows the welcome layout and does its work in one click handler. That handler stores false under
 * BaseActivity.FIRST_TIME_KEY, arms the download alarm, and arms the notification alarm for the
 * saved or default time. It then starts MainActivity and finishes itself, so back does not return
 * here.
 */
package com.solraren.todaysquote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.solraren.todaysquote.utility.Utility;

/**
 * First-run screen. Not a BaseActivity, which would send it back to itself. Its button ends the
 * first run, arms the daily alarms and opens MainActivity.
 */
public class WelcomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // apply() writes to disk later but updates the in-memory preferences at once, so a
                // read of the same preferences right after this already sees the first run as
                // ended.
                getSharedPreferences(BaseActivity.FIRST_TIME_PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(BaseActivity.FIRST_TIME_KEY, false).apply();

                Utility.setDailyNetworkTransactionsAlarm(WelcomeActivity.this);
                // It falls back to prefs_alarm_default when no time was ever chosen, so a
                // notification time is armed on the first run too.
                Utility.setDailyNotificationAlarm(WelcomeActivity.this, PreferenceManager
                        .getDefaultSharedPreferences(WelcomeActivity.this)
                        .getString(getString(R.string.prefs_alarm_key), getString(R.string.prefs_alarm_default)));

                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                // This removes the welcome screen from the back stack; the test checks isFinishing
                // after the click.
                finish();
            }
        });
    }
}
