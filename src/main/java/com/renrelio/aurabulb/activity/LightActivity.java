/*
 * Pages through eight light-mode fragments, and each page selection writes the matching light-mode
 * command through the SPPService singleton. A switch turns shake control on by creating a
 * ShakeListener whose callback cycles the brightness level; onDestroy stops it. The list icon
 * opens the side Menu.
 */
package com.renrelio.aurabulb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.ShakeListener;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.bluetooth.SppProc;
import com.renrelio.aurabulb.fragment.light.EightFragment;
import com.renrelio.aurabulb.fragment.light.FiveFragment;
import com.renrelio.aurabulb.fragment.light.FourFragment;
import com.renrelio.aurabulb.fragment.light.OneFragment;
import com.renrelio.aurabulb.fragment.light.SevenFragment;
import com.renrelio.aurabulb.fragment.light.SixFragment;
import com.renrelio.aurabulb.fragment.light.ThreeFragment;
import com.renrelio.aurabulb.fragment.light.TwoFragment;
import com.renrelio.aurabulb.widget.UISwitchButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LightActivity extends FragmentActivity {

	public static final String TAG = "octopus.LightActivity";
	private ViewPager vPager;
	CirclePageIndicator indicator;
	ImageView imagelist;
	UISwitchButton checkShake;
	Menu menu;
	ShakeListener mShakeListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		
		// The order here fixes the page index used in onPageSelected: index 0 is OneFragment, up
		// to index 7 for EightFragment.
		List<Fragment> fs = new ArrayList<Fragment>();
		fs.add(new OneFragment());
		fs.add(new TwoFragment());
		fs.add(new ThreeFragment());
		fs.add(new FourFragment());
		fs.add(new FiveFragment());
		fs.add(new SixFragment());
		fs.add(new SevenFragment());
		fs.add(new EightFragment());

		MyPagerAdapter adapter = new MyPagerAdapter(
				getSupportFragmentManager(), fs);

		// setView must run before setAdapter, because vPager and indicator are assigned only
		// there.
		setView();
		vPager.setAdapter(adapter);
		indicator.setViewPager(vPager);

		setListen();

	}

	private void setListen() {
		// Each check makes a new ShakeListener with a fresh ShakeLevelListener, so the level cycle
		// restarts at 0; unchecking stops the most recent one.
		checkShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					mShakeListener = new ShakeListener(LightActivity.this);
					mShakeListener.setOnShakeListener(new ShakeLevelListener());
				}else {
					mShakeListener.stop();
				}
			}
		});

		imagelist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				menu.showMenu();
			}

		});
		
		// The listener goes on the indicator rather than vPager, because setViewPager makes the
		// indicator the pager's own listener and it forwards page events.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Each index sends one LIGHT_MODE command, e.g. swiping to the third page (index
				// 2) sends COLOR_LIGHT.
				switch (page) {
				case 0:
					byte[] cmd0 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.CLOCK);
					SPPService.getInstance().write(cmd0);
					break;
				case 1:
					byte[] cmd1 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.TEMPRETURE);
					SPPService.getInstance().write(cmd1);
					break;
				case 2:
					byte[] cmd2 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.COLOR_LIGHT);
					SPPService.getInstance().write(cmd2);
					break;
				case 3:
					byte[] cmd3 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.SOUND_LIGHT);
					SPPService.getInstance().write(cmd3);
					break;
				case 4:
					byte[] cmd4 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.FOREST);
					SPPService.getInstance().write(cmd4);
					break;
				case 5://SixFragment
					byte[] cmd5 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.MARQUEEN);
					SPPService.getInstance().write(cmd5);
					break;
				case 6://SevenFragment
					byte[] cmd6 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.COLOR_PIECE);
					SPPService.getInstance().write(cmd6);
					break;
				case 7://EightFragment
					byte[] cmd7 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.COUNT_DOWN);
					SPPService.getInstance().write(cmd7);
					break;					
				// With eight pages the index stays within 0 to 7; any other index sends CLOCK, as
				// page 0 does.
				default:
					byte[] cmd8 = CmdManager.getLightCmd(SppProc.LIGHT_MODE.CLOCK);
					SPPService.getInstance().write(cmd8);
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("onPageScrollStateChanged", "arg0:" + state);
				
			}
		});
	}

	
	/**
	 * Also creates the Menu that the list icon opens.
	 */
	private void setView() {
		checkShake = (UISwitchButton) findViewById(R.id.checkShake);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		vPager = (ViewPager) findViewById(R.id.pager);
		imagelist = (ImageView) findViewById(R.id.image_list);
		menu = new Menu(this);
	}
	
	@Override
	protected void onDestroy() {
		// Only set once shake has been switched on.
		if(mShakeListener!=null){
			mShakeListener.stop();
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		Log.i("Tag", "hellow");
	}

	/**
	 * Returns the instances passed in rather than creating new ones; getCount follows the list
	 * size, here 8.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fs;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fs) {
			super(fm);
			this.fs = fs;
		}

		@Override
		public Fragment getItem(int position) {
			return fs.get(position);
		}

		@Override
		public int getCount() {
			return fs.size();
		}
	}
	
	/**
	 * Each shake sends the current value as one light level byte, then advances the cycle 0 → 63 →
	 * 210 → 0.
	 */
	private class ShakeLevelListener implements ShakeListener.OnShakeListener{
		/**
		 * Only 0, 63 and 210 are ever assigned, and a new listener starts at 0.
		 */
		int lightLevel=0;
		@Override
		public void onShake() {
			Log.i("tag", "摇一摇:"); 
			if (lightLevel == 0) {
				byte[] data = new byte[1];
				// 210 fits in one byte as 0xD2, which Java's signed byte holds as -46; 0 and 63
				// are unchanged.
				data[0] = (byte) (lightLevel & 0xff);
				byte[] cmd = CmdManager
					.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel=63;
			}else if(lightLevel==63){
				byte[] data = new byte[1];
				data[0] = (byte) (lightLevel & 0xff);
				byte[] cmd = CmdManager
					.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel=210;
			}else if(lightLevel==210){
				byte[] data = new byte[1];
				data[0] = (byte) (lightLevel & 0xff);
				byte[] cmd = CmdManager
					.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel=0;
			}
			
			// Shows the value the next shake will send, since lightLevel has already
			// advanced.
			Toast.makeText(LightActivity.this, "摇一摇"+lightLevel, Toast.LENGTH_SHORT).show();
		}
	}
	
}
