/*
 * On a tap it takes the BluetoothDevice at the tapped position from the adapter and logs its name
 * and address. It then puts the connecting dialog up on the activity and hands the device to the
 * shared SPPService instance.
 */
package com.renrelio.aurabulb.adapter;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.aurabulb.activity.DeviceConnectActivity;
import com.renrelio.aurabulb.bluetooth.DeviceDialogManager;
import com.renrelio.aurabulb.bluetooth.SPPService;

/**
 * A tap shows the connecting dialog and connects to the tapped device.
 */
public class BluetoothDeviceListOnItemClickListener implements AdapterView.OnItemClickListener {
    public static final String TAG = "octopus.BluetoothDeviceListOnItemClickListener";
    private BluetoothDeviceListAdapter adapter;
    private DeviceConnectActivity activity;

    public BluetoothDeviceListOnItemClickListener(BluetoothDeviceListAdapter adapter, DeviceConnectActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem must return a BluetoothDevice at this position, or the cast throws
        // ClassCastException.
        BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
        Log.i(TAG, "device : " + device.getName() + " , " + device.getAddress());
        // The dialog is shown before connect is called, so it is already up when the connection
        // attempt starts.
        DeviceDialogManager.showConnectingDialog(activity, true);
        SPPService.getInstance().connect(device);
    }
}
