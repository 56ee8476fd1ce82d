package com.renrelio.aurabulb.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.renrelio.aurabulb.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps the bulbs found by discovery, once each by address, and the device that SPPService is
 * connected to.
 */
public class DeviceManager {

	public static final String TAG = "octopus.DeviceManager";

	private static DeviceManager INSTANCE;
	private BluetoothDevice currentDevice;
	private final List<BluetoothDevice> discoveryDevices = new ArrayList<BluetoothDevice>();

	private DeviceManager() {

	}

	public static synchronized DeviceManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DeviceManager();
		}
		return INSTANCE;
	}

	public synchronized BluetoothDevice getCurrentDevice() {
		return currentDevice;
	}

	public synchronized void setCurrentDevice(BluetoothDevice device) {
		currentDevice = device;
	}

	public Set<BluetoothDevice> getPairedDevices() {
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}

	public void addDiscoveryDevice(BluetoothDevice device) {
		for (BluetoothDevice known : discoveryDevices) {
			if (known.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		discoveryDevices.add(device);
	}

	public List<BluetoothDevice> getDiscoveryDevices() {
		return discoveryDevices;
	}

	/**
	 * Asks to switch Bluetooth on when it is off, then starts a new discovery. The results arrive
	 * as system broadcasts at AuraBulbReceiver.
	 */
	public static void startDiscovery(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Constant.REQUEST_ENABLE_BT);
		}
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}
}
