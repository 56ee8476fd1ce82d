/*
 * Opens the design editor for a tapped saved design. The adapter builds the DesignData at that
 * position, and its data is put into the application's transfer map under "color_byte".
 * DesignActivity is then started and the current activity finished.
 */
package com.renrelio.aurabulb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.activity.DesignActivity;
import com.renrelio.aurabulb.sqlite.DesignData;

public class LocalGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
    public static final String TAG = "octopus.BSListViewOnItemClickListener";
    private LocalGridViewAdapter adapter;
    private Activity activity;

    public LocalGridViewOnItemClickListener(LocalGridViewAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DesignData data = (DesignData) adapter.getItem(position);
        Intent intent = new Intent(AuroBulbApplication.getInstance(), DesignActivity.class);
        // Only the design's data is passed, not its name or time stamp; the key must match the one
        // DesignActivity reads.
        AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data.getData());
        activity.startActivity(intent);
        activity.finish();
    }
}
