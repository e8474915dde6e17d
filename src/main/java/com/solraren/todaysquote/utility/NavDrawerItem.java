package com.solraren.todaysquote.utility;

/**
 * One row of the navigation drawer: an icon resource and a title.
 */
public class NavDrawerItem {
    private int icon;
    private String title;

    public NavDrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
