/*
 * Builds its list in code with no layout: labels "Scene 0" to "Scene 7" for a SCENE_COUNT of 8,
 * each shown in the platform's one-line row. A tap finishes the screen with RESULT_OK. Backing out
 * sets no result here.
 */
package com.renrelio.aurabulb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the bulb's scenes; the picked position is the scene number, returned as the int extra
 * "scene".
 */
public class SceneActivity extends BaseActivity {

	public static final String TAG = "octopus.SceneActivity";
	private static final int SCENE_COUNT = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] scenes = new String[SCENE_COUNT];
		for (int i = 0; i < SCENE_COUNT; i++) {
			// The label's number equals its list position, so the number a user sees is the number
			// returned.
			scenes[i] = "Scene " + i;
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, scenes));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts from 0, so tapping the third row returns scene 2.
				setResult(RESULT_OK, new Intent().putExtra("scene", position));
				finish();
			}
		});
		setContentView(list);
	}
}
