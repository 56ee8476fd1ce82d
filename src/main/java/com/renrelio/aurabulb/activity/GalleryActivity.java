/*
 * Shows one content frame that switches among five fragments, four LocalFragment instances for
 * different gallery types and one AnimationFragment. The instances are made once in initView and
 * reused, so picking a tab puts a kept instance back into the frame. Icons open the side Menu or
 * start DesignActivity.
 */
package com.renrelio.aurabulb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.fragment.gallery.AnimationFragment;
import com.renrelio.aurabulb.fragment.gallery.LocalFragment;
import com.renrelio.aurabulb.sqlite.DesignData;

public class GalleryActivity extends FragmentActivity {
	
	private Menu menu;

	private RadioButton radioPopular;
	private RadioButton radioLocal;
	private FragmentManager fm;
	private LocalFragment popularFragment;
	private LocalFragment localFragment;
	private LocalFragment flagsFragment;
	private LocalFragment noAndLetterFragment;
	private AnimationFragment animationFragment;
	private FragmentTransaction transaction;
	private ImageView imagelist;
	private TextView add;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		fm = getSupportFragmentManager();
		
		// initView must come first, because setListen and the transaction below use imagelist, add
		// and localFragment, which it assigns.
		initView();
		setListen();
		// This replace is committed after the one radioClick(radioPopular) made in initView;
		// queued transactions run in order, so localFragment is what ends up in the frame.
		transaction = fm.beginTransaction();
		transaction.replace(R.id.main_frameLayout, localFragment);
		transaction.commit();
	}
	
	private void setListen() {
		imagelist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				menu.showMenu();
			}

		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// DesignActivity opens on top, and this activity stays in the back stack.
				Intent intent = new Intent(GalleryActivity.this, DesignActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		
		add = (TextView) findViewById(R.id.add);
		flagsFragment = new LocalFragment(DesignData.GALLERY_TYPE.FLAGS);
		noAndLetterFragment = new LocalFragment(DesignData.GALLERY_TYPE.NOLETTER);
		animationFragment = new AnimationFragment();
		
		popularFragment = new LocalFragment(DesignData.GALLERY_TYPE.POPULAR);
		localFragment = new LocalFragment(DesignData.GALLERY_TYPE.LOCAL);
		
		radioPopular = (RadioButton) findViewById(R.id.popular);
		// Runs before radioLocal and imagelist are assigned; it only needs the view's id and
		// popularFragment, which is created just above.
		radioClick(radioPopular);
		radioLocal = (RadioButton) findViewById(R.id.local);
		
		imagelist = (ImageView) findViewById(R.id.image_list);
		// Shared with the list icon's click handler in setListen.
		menu = new Menu(this);
	}
	
	/**
	 * Handles the tab radio buttons by id; any other id is ignored. The tab already shown is left
	 * alone, because support-v4's replace() of the same fragment removes it.
	 */
	public void radioClick(View v){
		switch (v.getId()) {
			case R.id.local:
				Log.i("Tag", "radio1");
				if (localFragment.isAdded()) break;
				transaction = fm.beginTransaction();
				transaction.replace(R.id.main_frameLayout, localFragment);
				transaction.commit();
				break;
			case R.id.popular:
				Log.i("Tag", "radio0");
				if (popularFragment.isAdded()) break;
				transaction = fm.beginTransaction();
				transaction.replace(R.id.main_frameLayout, popularFragment);
				transaction.commit();
				break;
			case R.id.flags:
				if (flagsFragment.isAdded()) break;
				transaction = fm.beginTransaction();
				transaction.replace(R.id.main_frameLayout, flagsFragment);
				transaction.commit();
				break;
			case R.id.noAndLetter:
				if (noAndLetterFragment.isAdded()) break;
				transaction = fm.beginTransaction();
				transaction.replace(R.id.main_frameLayout, noAndLetterFragment);
				transaction.commit();
				break;
			case R.id.animation:
				if (animationFragment.isAdded()) break;
				transaction = fm.beginTransaction();
				transaction.replace(R.id.main_frameLayout, animationFragment);
				transaction.commit();
				break;

			default:
				break;
		}
	}
	

}
