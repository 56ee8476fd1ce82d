/*
 * Shows saved designs from a database cursor as grid cells with an image and a name. The cell
 * height comes from a third of the screen width times 1.2. getView wraps the position in a
 * DesignData and uses its time stamp as the key for the image. On a cache miss it loads the bitmap
 * through FileUtils. Loaded bitmaps go into a static map, so all instances of this adapter share
 * one cache that outlives each adapter.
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
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.util.DisPlayUtils;
import com.renrelio.aurabulb.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalGridViewAdapter extends BaseAdapter {
    private Cursor cursor;
    public static final String TAG = "octopus.GridViewAdapter";
    private LayoutInflater inflater;
    /**
     * Keyed by a design's time stamp; each value is whatever getLocalBitmap returned for that key.
     */
    private static Map<Long, Bitmap> bitMapCache = new HashMap<>();
    
    public LocalGridViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        inflater = LayoutInflater.from(AuroBulbApplication.getInstance());
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
		// Builds a new DesignData from the cursor on every call.
		return new DesignData(cursor, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		// Views are inflated only for a new cell; recycled cells reuse the holder stored in their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_local_grid_view, parent, false);
			
			// Height is a third of the screen width times 1.2, e.g. a width of 1080 gives 360 and
			// then 432 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, (int)((DisPlayUtils.getMetricsWidth() / 3) * 1.2));
			convertView.setLayoutParams(params);
			
			holder.item_local_grid_iv = (ImageView) convertView.findViewById(R.id.item_local_grid_iv);
			holder.item_local_grid_tv = (TextView) convertView.findViewById(R.id.item_local_grid_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DesignData data = (DesignData) getItem(position);
		String name = data.getName();
	    long time_stamp = data.getTime_stamp();
	    Bitmap bitmap = bitMapCache.get(time_stamp);
		// Any miss calls getLocalBitmap, whatever the time stamp's value, and a null result stored
		// earlier is looked up again on the next call.
		if (bitmap == null) {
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
