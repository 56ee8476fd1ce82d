/*
 * Turns a byte array into a column of colored cells, one cell per byte. Each cell is a new
 * TextView whose background resource ColorUtils picks from that byte's value. Cells span the
 * parent's width, and their height is a tenth of singleGridWidth.
 */
package com.renrelio.aurabulb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.util.ColorUtils;

public class GridViewAdapter extends BaseAdapter {
    private byte[] data_100;
    private int singleGridWidth;
    public static final String TAG = "octopus.GridViewAdapter";

    public GridViewAdapter(byte[] data_100, int singleGridWidth) {
        this.data_100 = data_100;
        this.singleGridWidth = singleGridWidth;
    }

    @Override
    public int getCount() {
        // One cell per byte; the array is held by reference, so edits by its owner appear after a
        // refresh.
        return data_100.length;
    }

    @Override
    public Object getItem(int position) {
        return data_100[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new TextView is made on every call, so recycled cells carry
        // no earlier state.
        TextView textView = new TextView(AuroBulbApplication.getInstance());
        // The height is a tenth of singleGridWidth in integer division, e.g. 405 gives 40.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleGridWidth / 10);

        textView.setLayoutParams(params);
        textView.setBackgroundResource(ColorUtils.getColorByData(data_100[position]));
        return textView;
    }
}
