/*
 * Adapts a list of NavDrawerItem objects to a ListView. For each position it inflates the
 * nav_drawer_item layout, or reuses a recycled row, and fills in that item's icon and title. Each
 * item's id is simply its list position.
 */
package com.solraren.todaysquote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.todaysquote.R;
import com.solraren.todaysquote.utility.NavDrawerItem;

import java.util.ArrayList;

/**
 * Shows each drawer item's icon and title, in the list's order.
 */
public class NavDrawerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept as passed in, not copied, so the caller's later changes show here after
     * notifyDataSetChanged.
     */
    private ArrayList<NavDrawerItem> mNavDrawerItems;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        mContext = context;
        mNavDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return mNavDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views and only gets a new icon and title below. A new row is
        // inflated with the parent for its layout params but is not attached to it.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nav_drawer_item, parent, false);

        NavDrawerItem item = mNavDrawerItems.get(position);
        ((ImageView) convertView.findViewById(R.id.nav_drawer_item_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.nav_drawer_item_title)).setText(item.getTitle());
        return convertView;
    }
}
