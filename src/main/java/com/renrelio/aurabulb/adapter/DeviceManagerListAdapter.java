/*
 * Lists devices found by DeviceManager's discovery and labels each row "Connected" or
 * "Unconnected". The constructor copies the discovery list into this adapter's own list, so
 * devices found later appear only in a newly built adapter. The connected state is read from
 * DeviceManager's current device each time a row is drawn, so it reflects the connection at
 * drawing time rather than at construction.
 */
package com.renrelio.aurabulb.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.util.DLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerListAdapter extends BaseAdapter {
    /**
     * Snapshot owned by this adapter, filled once in the constructor.
     */
    private List<BluetoothDevice> discoveryDevices = new ArrayList<>();
    private LayoutInflater inflater;
    public static final String TAG = "octopus.BluetoothDeviceListAdapter";

    public DeviceManagerListAdapter() {
        List<BluetoothDevice> tmp_list = DeviceManager.getInstance().getDiscoveryDevices();
        // Copied element by element; getDiscoveryDevices has to return a non-null list or the loop
        // throws.
        for (BluetoothDevice tmp : tmp_list) {
            discoveryDevices.add(tmp);
        }
        inflater = LayoutInflater.from(AuroBulbApplication.getInstance());
    }

    @Override
    public int getCount() {
        // An empty snapshot gives zero rows.
        return discoveryDevices == null ? 0 : discoveryDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return discoveryDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder kept
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_device_activity_list, parent, false);
            holder.device = (TextView) convertView.findViewById(R.id.device);
            holder.device_state = (TextView) convertView.findViewById(R.id.device_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) getItem(position);

        if (device != null) {
            holder.device.setText(device.getName());
            DLog.i(TAG, "DeviceManager.getInstance().getCurrentDevice() : " + DeviceManager.getInstance().getCurrentDevice());
            BluetoothDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
            // Devices are compared by address, not by object identity; with no current device
            // every row reads "Unconnected".
            if (currentDevice != null && device.getAddress().equals(currentDevice.getAddress())) {
                holder.device_state.setText("Connected");
            } else {
                holder.device_state.setText("Unconnected");
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView device;
        TextView device_state;
    }
}
