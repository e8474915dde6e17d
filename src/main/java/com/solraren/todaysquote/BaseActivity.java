/*
 * Shared base activity that applies the light or dark theme from the default preferences, sends a
 * first launch to WelcomeActivity, and adds the main menu with a settings entry. onCreate records
 * the theme it applied, and onRestart compares that record with the current preference so the
 * activity is rebuilt after the user changes it in settings.
 */
package com.solraren.todaysquote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivity extends ActionBarActivity {

    static final String FIRST_TIME_PREF_NAME = "first_time_pref_name";
    static final String FIRST_TIME_KEY = "first_time_key";

    private SharedPreferences mSharedPreferences;
    /**
     * Theme applied in onCreate; MainActivity reads it through isDarkTheme to pick its icon
     * colors.
     */
    private boolean mDarkTheme;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDarkTheme = mSharedPreferences.getBoolean(getString(R.string.prefs_dark_theme_key), false);
        // The theme must be set before super.onCreate and before any layout is inflated, or the
        // views keep the default theme.
        if (mDarkTheme)
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.LightTheme);

        super.onCreate(savedInstanceState);

        // Checked only on a fresh start, so an activity recreated after rotation or a theme change
        // is not redirected again.
        if (savedInstanceState == null && isFirstTime()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean updatedDarkTheme = mSharedPreferences.getBoolean(getString(R.string.prefs_dark_theme_key), false);
        // recreate reruns onCreate, which reads the new value and applies the matching theme.
        if (updatedDarkTheme != mDarkTheme) {
            invalidateOptionsMenu();
            recreate();
        }
    }

    private boolean isFirstTime() {
        SharedPreferences sharedPreferences = getSharedPreferences(FIRST_TIME_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key counts as a first launch.
        return sharedPreferences.getBoolean(FIRST_TIME_KEY, true);
    }

    public boolean isDarkTheme() {
        return mDarkTheme;
    }

}
