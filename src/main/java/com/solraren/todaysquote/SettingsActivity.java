/*
 * Puts a SettingsFragment into the activity's content view, and the fragment loads the preference
 * XML and wires up three of its entries. A new notification time goes straight to
 * Utility.setDailyNotificationAlarm. The version entry shows Utility.getVersion as its summary.
 * Tapping the changelog entry opens a dialog whose text comes from ChangeLog.generateChangeLog.
 */
package com.solraren.todaysquote;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.solraren.todaysquote.utility.ChangeLog;
import com.solraren.todaysquote.utility.Utility;

/**
 * Shows the preferences. The theme is applied by BaseActivity, here and in MainActivity on return.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After a recreation the fragment manager restores the
        // existing fragment, and skipping the replace keeps it and its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must come before the findPreference calls below, which find nothing for keys
            // not yet loaded from this resource.
            addPreferencesFromResource(R.xml.preferences);

            // A new notification time re-arms (or, for "none", cancels) the daily notification.
            findPreference(getString(R.string.prefs_alarm_key)).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                            // The listener runs before the preference stores newValue, so the
                            // alarm is re-armed with the value about to be saved.
                            Utility.setDailyNotificationAlarm(getActivity(), (String) newValue);
                            // Returning true lets the preference store the new value; false would
                            // keep the old one.
                            return true;
                        }
                    });

            findPreference(getString(R.string.prefs_version_key)).setSummary(Utility.getVersion(getActivity()));

            findPreference(getString(R.string.prefs_changelog_key)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.prefs_changelog_title))
                                    .setMessage(ChangeLog.generateChangeLog())
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            // True marks the click as handled.
                            return true;
                        }
                    });
        }
    }
}
