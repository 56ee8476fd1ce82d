/*
 * Opens the animation screen for a tapped grid cell. The AnimationData at that position is fetched
 * from the adapter and put into the application's transfer map under "AnimationData".
 * AnimationActivity is then started and the current activity finished.
 */
package com.renrelio.aurabulb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.activity.AnimationActivity;
import com.renrelio.aurabulb.sqlite.AnimationData;

public class AnimationGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
    public static final String TAG = "octopus.BSListViewOnItemClickListener";
    private AnimationGridViewAdapter adapter;
    private Activity activity;

    public AnimationGridViewOnItemClickListener(AnimationGridViewAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnimationData data = (AnimationData) adapter.getItem(position);
        Intent intent = new Intent(AuroBulbApplication.getInstance(), AnimationActivity.class);
        // The entry is put before the activity starts, and the key must match the one the
        // receiving screen reads.
        AuroBulbApplication.getInstance().putTransferMapElement("AnimationData", data);
        activity.startActivity(intent);
        activity.finish();
    }
}
