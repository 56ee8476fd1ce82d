/*
 * Feeds a ListView from two arrays. The row count and each item come from titles, and each row's
 * left icon is the drawable resource id at the same index of icons. Rows are plain TextViews built
 * in code and reused through convertView.
 */
package com.renrelio.aurabulb.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per notification source: its icon beside its title. icons and titles are parallel.
 */
public class NotifListAdapter extends BaseAdapter {
    public static final String TAG = "octopus.NotifListAdapter";
    private int[] icons;
    private String[] titles;
    private Context context;

    public NotifListAdapter(int[] icons, String[] titles, Context context) {
        this.icons = icons;
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows titles only, so icons needs at least as many entries or getView throws
        // ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // Gravity and padding are set only when a view is new. A recycled view keeps them, so only
        // its text and icon are reset below.
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(16);
            row.setPadding(16, 16, 16, 16);
        }
        row.setText(titles[position]);
        // Passing 0 for the other sides clears any top, right or bottom drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        return row;
    }
}
