/*
 * Drives the settings screen under Robolectric after marking the first run as done. It sets the
 * alarm preference to noon and then to none through the preference's change listener, and reads
 * the result from the shadow AlarmManager. It then checks the version summary, and checks that
 * clicking the changelog preference shows a dialog whose message equals
 * ChangeLog.generateChangeLog().
 */
package com.solraren.todaysquote;

import android.app.AlarmManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.solraren.todaysquote.utility.ChangeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static com.solraren.todaysquote.services.QuoteTestHost.endFirstRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void notificationTimeArmsTheAlarmAndAboutShowsVersionAndChangelog() {
        // Runs before the activity is built, so the first-run flag is already stored as false when
        // SettingsActivity is created.
        endFirstRun();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // findFragmentById on android.R.id.content returns the fragment attached to the activity's
        // root content view, and the cast fails if that fragment is not a PreferenceFragment.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        Preference time = settings.findPreference(activity.getString(R.string.prefs_alarm_key));
        // Calling the listener directly tests only its side effect, the armed alarm, without
        // persisting the value. The assertion also requires the listener to return true.
        assertTrue(time.getOnPreferenceChangeListener().onPreferenceChange(time, activity.getString(R.string.prefs_alarm_noon)));
        Calendar trigger = Calendar.getInstance();
        // Only the hour of the next alarm is checked, so the trigger may fall today or tomorrow.
        trigger.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(12, trigger.get(Calendar.HOUR_OF_DAY));

        // Choosing none must cancel the pending alarm, after which getNextScheduledAlarm returns
        // null.
        time.getOnPreferenceChangeListener().onPreferenceChange(time, activity.getString(R.string.prefs_alarm_none));
        assertNull(alarms.getNextScheduledAlarm());

        assertEquals("1.2.0", settings.findPreference(activity.getString(R.string.prefs_version_key)).getSummary());
        Preference changelog = settings.findPreference(activity.getString(R.string.prefs_changelog_key));
        changelog.getOnPreferenceClickListener().onPreferenceClick(changelog);
        // getLatestAlertDialog returns the last dialog shown, so the click must show its dialog
        // before returning.
        assertEquals(ChangeLog.generateChangeLog(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
