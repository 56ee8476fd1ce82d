/*
 * Shows each row of a database cursor as a grid cell with an image and a name. The cell height
 * comes from a third of the screen width times 1.2. getView gets a fresh AnimationData for the
 * position through getItem and takes the first nonzero value in its map as a timestamp. It then
 * loads the matching local bitmap through FileUtils. Loaded bitmaps go into a static map keyed by
 * timestamp, so every instance of this adapter shares one cache for as long as the class is
 * loaded.
 */
package com.renrelio.aurabulb.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.sqlite.AnimationData;
import com.renrelio.aurabulb.util.DisPlayUtils;
import com.renrelio.aurabulb.util.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnimationGridViewAdapter extends BaseAdapter {
    private Cursor cursor;
    public static final String TAG = "octopus.GridViewAdapter";
    private LayoutInflater inflater;
    /**
     * Shared by all instances and never cleared here; each key maps to whatever getLocalBitmap
     * returned for it.
     */
    private static Map<Long, Bitmap> bitMapCache = new HashMap<>();

    public AnimationGridViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        inflater = LayoutInflater.from(AuroBulbApplication.getInstance());
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The position goes straight to AnimationData, so the cursor has to stay open while the
        // grid is showing it.
        return new AnimationData(cursor, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only for a new cell; a recycled cell gets its holder back from the
        // tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_animation_grid_view, parent, false);

            // Height is a third of the screen width times 1.2, e.g. a width of 1080 gives 360 and
            // then 432 pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) ((DisPlayUtils.getMetricsWidth() / 3) * 1.2));
            convertView.setLayoutParams(params);

            holder.item_local_grid_iv = (ImageView) convertView.findViewById(R.id.item_local_grid_iv);
            holder.item_local_grid_tv = (TextView) convertView.findViewById(R.id.item_local_grid_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnimationData data = (AnimationData) getItem(position);
        String name = data.getName();
        // Stays 0 when the map is empty or holds only zeros.
        long time_stamp = 0;

        Map<Integer, Long> map = data.getMap();
        Set<Map.Entry<Integer, Long>> entries = map.entrySet();
        // The first nonzero value in the map's iteration order becomes the cell's image key.
        for (Map.Entry<Integer, Long> entry : entries) {
            long time = entry.getValue();
            if (time != 0) {
                time_stamp = time;
                break;
            }
        }
        Bitmap bitmap = bitMapCache.get(time_stamp);
        // Only positive timestamps are loaded and cached, so any other key is never stored and the
        // cell gets a null bitmap.
        if (bitmap == null && time_stamp > 0) {
            bitmap = FileUtils.getLocalBitmap(time_stamp);
            bitMapCache.put(time_stamp, bitmap);
        }

        // A null bitmap clears the image left in a recycled cell.
        holder.item_local_grid_iv.setImageBitmap(bitmap);
        holder.item_local_grid_tv.setText(name);
        return convertView;
    }

    class ViewHolder {
        ImageView item_local_grid_iv;
        TextView item_local_grid_tv;
    }
}
