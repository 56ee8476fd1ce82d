package com.renrelio.aurabulb.activity;

import android.os.Bundle;
import android.view.View;

import com.renrelio.aurabulb.R;

/**
 * Home screen after a connect: it leads on to the other screens through the menu.
 */
public class StartActivity extends BaseActivity {

	public static final String TAG = "octopus.StartActivity";
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		menu = new Menu(this);
		findViewById(R.id.image_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showMenu();
			}
		});
	}
}
