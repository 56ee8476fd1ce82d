/*
 * Lists discovered Bluetooth devices, one row each with a name and a state label. The discovery
 * list alone drives the count and the items. The paired list is used only to label a row
 * "Connected" when its address matches a paired device, and "Unconnected" otherwise. Both lists
 * are held by reference, not copied, so changes made by their owner appear once the adapter is
 * refreshed.
 */
package com.renrelio.aurabulb.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;

import java.util.List;

public class BluetoothDeviceListAdapter extends BaseAdapter {
    private List<BluetoothDevice> pairedDevices;
    private List<BluetoothDevice> discoveryDevices;
    private LayoutInflater inflater;
    public static final String TAG = "octopus.BluetoothDeviceListAdapter";

    public BluetoothDeviceListAdapter(List<BluetoothDevice> pairedDevices, List<BluetoothDevice> discoveryDevices) {
        this.pairedDevices = pairedDevices;
        this.discoveryDevices = discoveryDevices;
        inflater = LayoutInflater.from(AuroBulbApplication.getInstance());

    }

    @Override
    public int getCount() {
        // A paired device that is not in the discovery list gets no row.
        return discoveryDevices.size();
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
        // Views are inflated and looked up once per new row; recycled rows take their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_device_list, parent, false);
            holder.item_device_list_image = (ImageView) convertView.findViewById(R.id.item_device_list_image);
            holder.item_device_list_name = (TextView) convertView.findViewById(R.id.item_device_list_name);
            holder.item_device_list_state = (TextView) convertView.findViewById(R.id.item_device_list_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) getItem(position);

        // A null entry skips all text updates for the row.
        if (device != null) {
            holder.item_device_list_name.setText(device.getName());
            // Default label, replaced only when a paired device's address matches.
            String state = "Unconnected";
            String address = device.getAddress();
            // Scans every paired device for each row; once any address matches, the label becomes
            // "Connected" and nothing later turns it back.
            for (BluetoothDevice tmp : pairedDevices) {
                if (address.equals(tmp.getAddress())) {
                    state = "Connected";
                }
            }
            holder.item_device_list_state.setText(state);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView item_device_list_image;
        TextView item_device_list_name;
        TextView item_device_list_state;
    }
}
