/*
 * Main screen with a toolbar, a navigation drawer and a fragment container. On a fresh start it
 * shows TodaysQuoteFragment; picking a drawer row closes the drawer and then either swaps the
 * container to the today, recent or favorite fragment or opens SettingsActivity. The row order
 * built in buildDrawerItems must match the positions handled in handleOnDrawerItemClick. Theme,
 * first-launch redirect and the settings menu come from BaseActivity.
 */
package com.solraren.todaysquote;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solraren.todaysquote.adapters.NavDrawerAdapter;
import com.solraren.todaysquote.utility.NavDrawerItem;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private RelativeLayout drawerPane;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // BaseActivity applies the theme here, before setContentView inflates the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container_main, new TodaysQuoteFragment())
                    .commit();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPane = (RelativeLayout) drawerLayout.findViewById(R.id.drawer_pane);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // The toggle listens to drawer events so the toolbar icon follows the drawer's state, and
        // syncState sets the icon to match the current state at creation.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavDrawerAdapter navDrawerAdapter = new NavDrawerAdapter(this, buildDrawerItems());
        ListView drawerListView = (ListView) drawerPane.findViewById(R.id.drawer_listView);
        drawerListView.setAdapter(navDrawerAdapter);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerPane);
                handleOnDrawerItemClick(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawerLayout.isDrawerOpen(drawerPane))
            drawerLayout.closeDrawer(drawerPane);
        else
            super.onBackPressed();
    }

    private void handleOnDrawerItemClick(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Positions follow the list from buildDrawerItems: 0 today, 1 recent, 2 favorites, 3
        // settings; any other position does nothing.
        switch (position) {
            case 0:
                // replace removes whatever fragment is in the container, so only one screen shows
                // at a time; the transaction is not added to the back stack, so Back leaves the
                // activity instead of returning to the previous fragment.
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container_main, new TodaysQuoteFragment())
                        .commit();
                break;
            case 1:
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container_main, new RecentQuotesFragment())
                        .commit();
                break;
            case 2:
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container_main, new FavoriteQuotesFragment())
                        .commit();
                break;
            case 3:
                // Settings opens as its own activity rather than a fragment; when the user
                // returns, BaseActivity.onRestart picks up a changed theme.
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    private ArrayList<NavDrawerItem> buildDrawerItems() {
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        NavDrawerItem item1, item2, item3, item4;

        // White icons are used for the dark theme and black icons for the light one.
        if (isDarkTheme()) {
            item1 = new NavDrawerItem(R.drawable.ic_action_home_white, getString(R.string.nav_drawer_item_today));
            item2 = new NavDrawerItem(R.drawable.ic_action_recent_white, getString(R.string.nav_drawer_item_recent));
            item3 = new NavDrawerItem(R.drawable.ic_action_favorite_white, getString(R.string.nav_drawer_item_favorite));
            item4 = new NavDrawerItem(R.drawable.ic_action_settings_white, getString(R.string.nav_drawer_item_settings));

        } else {
            item1 = new NavDrawerItem(R.drawable.ic_action_home_black, getString(R.string.nav_drawer_item_today));
            item2 = new NavDrawerItem(R.drawable.ic_action_recent_black, getString(R.string.nav_drawer_item_recent));
            item3 = new NavDrawerItem(R.drawable.ic_action_favorite_black, getString(R.string.nav_drawer_item_favorite));
            item4 = new NavDrawerItem(R.drawable.ic_action_settings_black, getString(R.string.nav_drawer_item_settings));
        }

        // The add order sets the drawer positions that handleOnDrawerItemClick switches on.
        navDrawerItems.add(item1);
        navDrawerItems.add(item2);
        navDrawerItems.add(item3);
        navDrawerItems.add(item4);
        return navDrawerItems;
    }
}
