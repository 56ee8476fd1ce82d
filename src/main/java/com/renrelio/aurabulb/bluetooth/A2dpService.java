/*
 * Keeps one shared holder of the platform's A2DP profile proxy and uses it to ask for an audio
 * connection to a device. The constructor asks the default adapter for the proxy. The inner
 * listener stores the proxy in mBluetoothProfile when it arrives, so a2dpConnect does nothing
 * until that callback has run. The connect request goes through reflection, and any failure there
 * is only logged.
 */
package com.renrelio.aurabulb.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.util.DLog;

import java.lang.reflect.Method;

public class A2dpService {

	public static final String TAG = "octopus.A2dpService";
	private static A2dpService INSTANCE;
	private BluetoothAdapter mBluetooth;
	private BluetoothProfile mBluetoothProfile;

	/**
	 * The A2DP proxy arrives asynchronously through ProfileListener, so mBluetoothProfile stays
	 * null for a while after construction.
	 */
	private A2dpService() {
		mBluetooth = BluetoothAdapter.getDefaultAdapter();
		mBluetooth.getProfileProxy(AuroBulbApplication.getInstance(), new ProfileListener(), BluetoothProfile.A2DP);
	}

	/**
	 * Created on the first call without synchronization, and that first call also starts the
	 * asynchronous proxy request.
	 */
	public static A2dpService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new A2dpService();
		}
		return INSTANCE;
	}

	

	public void a2dpConnect(BluetoothDevice device) {
		if (mBluetoothProfile != null) {
			BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) mBluetoothProfile;
			bluetoothA2dp.isA2dpPlaying(device);
			Class<? extends BluetoothA2dp> a2dpClass = bluetoothA2dp.getClass();
			try {
				Log.i(TAG, "use reflect to connect a2dp");
				// connect() is hidden API, so it is called via reflection
				Method connectMethod = a2dpClass.getMethod("connect", BluetoothDevice.class);
				connectMethod.invoke(bluetoothA2dp, device);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error:" + e.toString());
			}
	    }
	}

	

	/**
	 * Receives the proxy requested in the constructor. onServiceDisconnected only logs, so
	 * mBluetoothProfile keeps the last proxy it was given.
	 */
	public class ProfileListener implements BluetoothProfile.ServiceListener {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			DLog.i(TAG, "a2dp连接");
			mBluetoothProfile = proxy;
		}

		@Override
		public void onServiceDisconnected(int profile) {

			DLog.i(TAG, "a2dp断开");
		}
	}

}
