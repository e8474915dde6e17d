package com.solraren.todaysquote;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solraren.todaysquote.services.QuoteTestHost.runStartedServices;
import static com.solraren.todaysquote.services.QuoteTestHost.useProxyPort;
import static com.solraren.todaysquote.services.QuoteTestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: the launcher, MainActivity, on a first launch,
 * through WelcomeActivity, with today's quote fetched from the quote server stand-in on
 * -Dquote.server.port (see README). It prints each screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        useProxyPort(Integer.getInteger("quote.server.port", 8080));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        Button start = (Button) welcome.findViewById(R.id.welcome_start_button);
        System.out.println("[WelcomeActivity] " + welcome.getString(R.string.welcome_message)
                + "\n  pressing [" + start.getText() + "]");
        start.performClick();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        runStartedServices();
        waitFor(() -> !text(main, R.id.todays_quote).isEmpty());
        System.out.println("[MainActivity: " + main.getTitle() + "]\n  " + text(main, R.id.todays_quote)
                + "\n  " + text(main, R.id.todays_author) + "\n  " + text(main, R.id.todays_date));
    }
}
