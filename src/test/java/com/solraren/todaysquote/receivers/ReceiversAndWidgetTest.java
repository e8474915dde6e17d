/*
 * Checks the app's two alarm receivers and its home-screen widget under Robolectric. Each receiver
 * test sends an explicit broadcast, idles the main looper so that it is delivered, and reads the
 * shadow AlarmManager's next alarm to see when the receiver re-armed itself. The midnight receiver
 * must start DownloadQuoteService for today's Julian day, and the notification receiver must post
 * today's stored quote. The widget test stores quotes for two days, creates a widget and checks
 * both what it shows and what its click opens.
 */
package com.solraren.todaysquote.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.solraren.todaysquote.MainActivity;
import com.solraren.todaysquote.QuoteAppWidgetProvider;
import com.solraren.todaysquote.R;
import com.solraren.todaysquote.services.DownloadQuoteService;
import com.solraren.todaysquote.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static com.solraren.todaysquote.services.QuoteTestHost.storeQuote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today's Julian day serves both as the date of stored quotes and as the day the download must
     * request.
     */
    private final int today = Utility.getTodaysJulianDay();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private Calendar broadcastAndGetNextAlarm(Class<?> receiver) {
        app.sendBroadcast(new Intent(app, receiver));
        // sendBroadcast only queues delivery on the main looper, and idling it runs the receiver
        // before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar trigger = Calendar.getInstance();
        // If the receiver set no alarm, getNextScheduledAlarm returns null and this line throws
        // instead of asserting.
        trigger.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        return trigger;
    }

    @Test
    public void midnightAlarmDownloadsTodaysQuoteAndRearms() {
        Calendar trigger = broadcastAndGetNextAlarm(DailyNetworkTransactionsReceiver.class);

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadQuoteService.class.getName(), download.getComponent().getClassName());
        // The day to download travels as the last path segment of the intent's data URI.
        assertEquals(String.valueOf(today), download.getData().getLastPathSegment());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The re-armed alarm must fall on tomorrow's day of year. On the last day of a year both
        // sides wrap to day 1, so the comparison still holds.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void notificationAlarmNotifiesTodaysQuoteAndRearmsAtThePreferredHour() {
        storeQuote(today, "carpe diem", "Horace", 0);
        // commit writes synchronously, so the receiver reads the evening value when it runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_alarm_key), app.getString(R.string.prefs_alarm_evening)).commit();

        Calendar trigger = broadcastAndGetNextAlarm(DailyNotificationReceiver.class);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The stored lowercase quote must come back with its first letter capitalised and wrapped
        // in typographic double quotes, and the author must be prefixed with an em dash.
        assertEquals("\u201CCarpe diem\u201D", shadowOf(notification).getContentText().toString());
        assertEquals("\u2014 Horace", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With the evening preference, the notification alarm must be re-armed for hour 16.
        assertEquals(16, trigger.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void widgetShowsTheNewestQuoteAndOpensTheApp() {
        // An older day is stored as well, so the widget must pick today's row rather than just any
        // row.
        storeQuote(today - 1, "older", "Old", 0);
        storeQuote(today, "newest words", "New", 0);

        // createWidget calls the provider's update for the new widget id, so the views read below
        // are the ones the provider set.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(QuoteAppWidgetProvider.class, R.layout.quote_appwidget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        assertEquals("\u201CNewest words\u201D", ((TextView) widget.findViewById(R.id.widget_quote)).getText().toString());
        assertEquals("\u2014 New", ((TextView) widget.findViewById(R.id.widget_author)).getText().toString());
        assertEquals(Utility.convertDateToUXFormat(today), ((TextView) widget.findViewById(R.id.widget_date)).getText().toString());
        // The click fires the pending intent set on the frame, and the activity it started is then
        // read from the shadow application.
        widget.findViewById(R.id.widget_frame).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
