/*
 * Handles a tap on a device row in ConnectActivity. If the tapped device's address equals
 * DeviceManager's current device, a toast says it is already connected. Otherwise a connecting
 * dialog is shown over the activity and SPPService is asked to connect to that device. The
 * connection result is not awaited or handled here.
 */
package com.renrelio.aurabulb.adapter;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.aurabulb.activity.ConnectActivity;
import com.renrelio.aurabulb.bluetooth.DeviceDialogManager;
import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.ToastUtils;

public class DeviceManagerListOnItemClickListener implements AdapterView.OnItemClickListener {
    public static final String TAG = "octopus.BluetoothDeviceListOnItemClickListener";
    private DeviceManagerListAdapter adapter;
    private ConnectActivity activity;

    public DeviceManagerListOnItemClickListener(DeviceManagerListAdapter adapter, ConnectActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
        // The adapter has to return a non-null device here; a null name is logged as the text
        // "null".
        Log.i(TAG, "device : " + device.getName() + " , " + device.getAddress());
        // The null check comes first, so getAddress is never called on a missing current device.
        if (DeviceManager.getInstance().getCurrentDevice() != null &&
                    device.getAddress().equals(DeviceManager.getInstance().getCurrentDevice().getAddress())) {
            //If the device already connected.
            ToastUtils.showLongToast("Device already connected!!!");

        } else {
            // The dialog is shown before the connection attempt starts.
            DeviceDialogManager.showConnectingDialog(activity, true);
            SPPService.getInstance().connect(device);
        }
    }
}
