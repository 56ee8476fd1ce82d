/*
 * Controls a bulb's colour, brightness and effect mode. Each control builds a command with
 * CmdManager and writes it through the SPPService singleton. onResume asks the bulb for its
 * current brightness and sets needLightLevel. The receiver applies only the first brightness
 * broadcast after that to the circular seek bar and then clears the flag. The shake switch starts
 * a ShakeListener that steps the brightness through three levels. Two back presses within 2
 * seconds finish the activity.
 */
package com.renrelio.aurabulb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.ShakeListener;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.widget.CircularSeekBar;
import com.renrelio.aurabulb.widget.ColorPickerView;
import com.renrelio.aurabulb.widget.UISwitchButton;

public class ColorActivity extends Activity {

	public final static String TAG = "octopus.ColorActivity";
	private ColorPickerView colorPicker;
	private CircularSeekBar circular_seekbar;
	UISwitchButton checkShake;
	/**
	 * A new listener is made each time the switch is turned on; onDestroy stops it only if one was
	 * ever made.
	 */
	ShakeListener mShakeListener = null;
	// 判断 之内发送一个命令，不要一直发送亮度命令
	private boolean needLightLevel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		initView();
		setListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_LIGHT_ACTIVITY_LEVEL);
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SPPService.getInstance().write(CmdManager.getLightCurrentLevelCmd());
		// The flag is set after the request is written, and the receiver's first matching
		// broadcast clears it, so later broadcasts leave the seek bar alone.
		needLightLevel = true;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_LIGHT_ACTIVITY_LEVEL.equals(action)) {
				// If the extra is missing the level defaults to 0xd2 (210), the top value of the
				// shake cycle.
				int level = intent.getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, 0xd2);
				DLog.i(TAG, "收到广播 : 灯光亮度 : " + level);
				if (needLightLevel) {
					circular_seekbar.setProgress(level);
					needLightLevel = false;
				}
			}
		}
	};

	private void setListener() {
		checkShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mShakeListener = new ShakeListener(ColorActivity.this);
					mShakeListener.setOnShakeListener(new ShakeLevelListener());
				}else {
					mShakeListener.stop();
				}

			}
		});

		circular_seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
				DLog.i(TAG, "progress : " + progress);
				// Only the low 8 bits of progress are sent, e.g. 210 goes out as the byte 0xd2
				// even though Java reads it as -46.
				byte[] data = new byte[] { (byte) (progress & 0xff) };
				byte[] cmd = CmdManager.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);

			}
		});
	}

	private class ShakeLevelListener implements ShakeListener.OnShakeListener {
		/**
		 * Each shake sends the current level and then advances it, so shakes send 0x00, 0x3f,
		 * 0xd2, 0x00 in turn; only these three values are ever assigned, so each shake sends
		 * exactly one command.
		 */
		int lightLevel = 0x00;

		@Override
		public void onShake() {
			Log.i("tag", "摇一摇:");
			if (lightLevel == 0x00) {
				byte[] data = new byte[] { (byte) (lightLevel & 0xff) };
				byte[] cmd = CmdManager.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel = 0x3f;
			} else if (lightLevel == 0x3f) {
				byte[] data = new byte[] { (byte) (lightLevel & 0xff) };
				byte[] cmd = CmdManager.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel = 0xd2;
			} else if (lightLevel == 0xd2) {
				byte[] data = new byte[] { (byte) (lightLevel & 0xff) };
				byte[] cmd = CmdManager.getSetLightLevelCmd(data);
				SPPService.getInstance().write(cmd);
				lightLevel = 0x00;
			}

		}

	}

	private void initView() {
		checkShake = (UISwitchButton) findViewById(R.id.checkBox1);
		colorPicker = (ColorPickerView) findViewById(R.id.colorPickerView);
		circular_seekbar = (CircularSeekBar) findViewById(R.id.circular_seekbar);
	}

	public void doClick(View v) {
		// mode is the single-byte payload for the mode commands. color_byte carries red, green and
		// blue in that order.
		byte[] mode = new byte[1];
		byte[] color_byte = new byte[3];
		switch (v.getId()) {
		case R.id.color1:
			// Colour components run from 0 to 255; the byte cast keeps the bit pattern even above
			// 127. After sending, the picker is moved to the same colour so the screen matches the
			// bulb.
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.violet));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.violet));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.violet));
			byte[] cmd_data = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data);
			int color = getResources().getColor(R.color.violet);
			colorPicker.colorToPoint(color);
			break;
		case R.id.color2:
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.royalblue));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.royalblue));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.royalblue));
			byte[] cmd_data2 = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data2);
			colorPicker.colorToPoint(getResources().getColor(R.color.royalblue));
			break;
		case R.id.color3:
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.limegreen));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.limegreen));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.limegreen));
			byte[] cmd_data3 = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data3);
			colorPicker.colorToPoint(getResources().getColor(R.color.limegreen));
			break;
		case R.id.color4:
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.darkgoldenrod));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.darkgoldenrod));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.darkgoldenrod));
			byte[] cmd_data4 = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data4);
			colorPicker.colorToPoint(getResources().getColor(R.color.darkgoldenrod));
			break;
		case R.id.color5:
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.darkorange));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.darkorange));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.darkorange));
			byte[] cmd_data5 = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data5);
			colorPicker.colorToPoint(getResources().getColor(R.color.darkorange));
			break;
		case R.id.color6:
			color_byte[0] = (byte) Color.red(getResources().getColor(R.color.crimson));
			color_byte[1] = (byte) Color.green(getResources().getColor(R.color.crimson));
			color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.crimson));
			byte[] cmd_data6 = CmdManager.getSetColorCmd(color_byte);
			SPPService.getInstance().write(cmd_data6);
			colorPicker.colorToPoint(getResources().getColor(R.color.crimson));
			break;
		case R.id.normal:
			// The mode commands carry a single byte from 1 to 5, chosen by which mode button was
			// tapped.
			mode[0] = 0x01;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(mode));
			break;
		case R.id.flashing:
			mode[0] = 0x02;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(mode));
			break;
		case R.id.pulse:
			mode[0] = 0x03;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(mode));
			break;
		case R.id.candle:
			mode[0] = 0x04;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(mode));
			break;
		case R.id.rainbow:
			mode[0] = 0x05;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(mode));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(mShakeListener != null)
		{
			mShakeListener.stop();
		}
		// This unregister pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// exitTime starts at 0, so the first press always shows the toast; a second press
				// within 2000 ms finishes the activity. Back key-down is consumed either way, and
				// other events go to the default handling.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "Press back again to quit the app", Toast.LENGTH_SHORT)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
