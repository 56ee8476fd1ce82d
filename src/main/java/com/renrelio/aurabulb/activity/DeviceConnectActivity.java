/*
 * Lists the phone's bonded Bluetooth devices and the devices found by discovery, and moves on to
 * StartActivity once a connection is reported. Broadcasts, limited by a permission, drive the
 * discovery dialog, refresh the list or trigger navigation, while a Handler returned by getHandler
 * takes device-name and read-data messages. pairedDevices is refilled on every refresh, and the
 * ProgressDialog is built once and shared with the handler and getDialog. initViews and initData
 * must run before freshDeviceList, which needs device_list, mBluetoothAdapter and pairedDevices.
 */
package com.renrelio.aurabulb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.BluetoothDeviceListAdapter;
import com.renrelio.aurabulb.adapter.BluetoothDeviceListOnItemClickListener;
import com.renrelio.aurabulb.bluetooth.DeviceDialogManager;
import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.StringUtils;
import com.renrelio.aurabulb.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DeviceConnectActivity extends BaseActivity{
	public static final String TAG = "octopus.DeviceConnectActivity";
	private BluetoothDeviceListAdapter adapter;
	private ListView device_list;
	private List<BluetoothDevice> pairedDevices;
	private BluetoothAdapter mBluetoothAdapter;
	private SPPService sppService;
	private String connectedNameStr;
	private ProgressDialog dialog;

	/**
	 * Registered in initData. Discovery start and finish show and dismiss the dialog through
	 * DeviceDialogManager, a found device rebuilds the list, and a new connection leaves this
	 * screen.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED.equals(action)) {
				DeviceDialogManager.dismissDialog(DeviceConnectActivity.this);
			}else if(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED.equals(action)){
				DeviceDialogManager.showDiscoveryDialog(DeviceConnectActivity.this, true);
			}else if(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT.equals(action)){
				// The connected device comes from the SPPService singleton, not from the intent's
				// extras.
				BluetoothDevice device = SPPService.getInstance().getDevice();
				DLog.i(TAG, "连接到了新设备 : " + device.getName() + " , " + device.getAddress());
				Toast.makeText(getApplicationContext(), "已连接到 " + device.getName(), Toast.LENGTH_LONG).show();
				
				goHomeActivity();
			}else if (Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND.equals(action)) {
				freshDeviceList();
			}
		}
	};
	/**
	 * Exposed through getHandler so other classes can post here. MSG_DEVICE_NAME expects a
	 * DEVICE_NAME_MSG_KEY string in its data bundle; MSG_READ expects a byte array in obj with its
	 * length in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constant.MSG_DEVICE_NAME:
            	// The name is kept so later MSG_READ toasts can prefix the data with it.
            	connectedNameStr = msg.getData().getString(Constant.DEVICE_NAME_MSG_KEY);
            	dialog.dismiss();
        		Toast.makeText(getApplicationContext(), "已连接到 " + connectedNameStr, Toast.LENGTH_LONG).show();
        		goHomeActivity();
                break;
            case Constant.MSG_READ:
            	byte[] readBuf = (byte[]) msg.obj;
				// Keeps only the first arg1 bytes, e.g. a 1024-byte buffer with arg1 = 3 becomes 3
				// bytes before hex formatting.
				readBuf = Arrays.copyOf(readBuf, msg.arg1);
				ToastUtils.showLongToast(connectedNameStr+":  "+StringUtils.getHex(readBuf));
				DLog.i(TAG, "收到数据 : "+StringUtils.getHex(readBuf));
				
				break;
            }
        }
    };
	
    /**
     * Time in ms of the last back press that showed the quit hint; starting at 0 makes the first
     * press always show it.
     */
    private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect);
		
		// goHomeActivity calls finish but does not return, so the setup below still runs and the
		// receiver that onDestroy unregisters is always registered.
		if ((DeviceManager.getInstance().getCurrentDevice() != null) && ((SPPService.getInstance().getState() == SPPService.STATE_CONNECTED))) {
			goHomeActivity();
		}
		
		initViews();
		initData();
		freshDeviceList();
	}
	
	private void initViews() {
		device_list = (ListView) findViewById(R.id.device_list);
		dialog =new ProgressDialog(this,0);
		dialog.setMessage("Bluetooth Search");
	}
	
	private void initData() {		
		sppService = SPPService.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED);
		filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED);
		filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT);
		
		filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND);
		
		// Paired with unregisterReceiver in onDestroy. Only the app itself, which holds the
		// permission, reaches it.
		this.registerReceiver(mReceiver, filter, Constant.PERMISSION_BROADCAST, null);
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		pairedDevices = new ArrayList<BluetoothDevice>();
	}
	
	private BluetoothDeviceListOnItemClickListener listener;
	
	/**
	 * Called from onCreate and on each NEW_DEVICE_FOUND broadcast. It rebuilds everything:
	 * pairedDevices is emptied and refilled from the bonded set, the discovered devices are copied
	 * into a new list, and a new adapter and click listener replace the old ones.
	 */
	private void freshDeviceList(){
		clearDevices();
		Set<BluetoothDevice> pairedDevicesSet = mBluetoothAdapter.getBondedDevices(); // 获得所有的以及搭配的蓝牙设备
		if (pairedDevicesSet.size() > 0) {// 如果有已经配对的设备
			for (BluetoothDevice device : pairedDevicesSet) {
				pairedDevices.add(device); // 添加进集合中
				DLog.i(TAG, "已配对的设备 : " + device.getName() + " , " + device.getAddress());
			}
		}
		
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		for(BluetoothDevice device : DeviceManager.getInstance().getDiscoveryDevices()){
			devices.add(device);
		}
		
		adapter = new BluetoothDeviceListAdapter(pairedDevices, devices);
		device_list.setAdapter(adapter);
		// A new listener is made per refresh so it wraps the adapter that is current.
		listener = new BluetoothDeviceListOnItemClickListener(adapter,this);
	    device_list.setOnItemClickListener(listener);
	}
	
	/**
	 * Chooses by view id: enter_home leaves without connecting, and bluetooth_discover hands
	 * discovery to DeviceManager.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.enter_home:
			goHomeActivity();
			break;
		case R.id.bluetooth_discover://搜索
			DeviceManager.startDiscovery(this);
			break;
		}
	}
	private void clearDevices() {
		pairedDevices.clear();
	}
	
	@SuppressWarnings("unused")
	private void startDiscovery() {		
		clearDevices();
		
		if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		}
		
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mBluetoothAdapter.startDiscovery();
	}
	
	public void enableBluetooth() {
		Log.v(TAG, "enableBluetooth");
		// The request is only made while the adapter is off; REQUEST_ENABLE_BT tags the result.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent,Constant.REQUEST_ENABLE_BT);// 蓝牙未开启时，打开蓝牙
		}
	}
	
	@SuppressWarnings("unused")
	private void sendMessage(String message) {
		if (sppService.getState() != SPPService.STATE_CONNECTED) {
			ToastUtils.showLongToast("蓝牙没有连接");
			return;
		}
		if (message.length() > 0) {
			byte[] send = message.getBytes();
			sppService.write(send);
		}
	}
	protected void onStop() {
		super.onStop();
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * overridePendingTransition must follow startActivity to apply to it, and finish removes this
	 * screen so back does not return here.
	 */
	private void goHomeActivity() {
		Intent intent = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	public ProgressDialog getDialog() {
		return dialog;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10,000 ms shows the hint and records it; a press at 11,500 ms
			// (1,500 ≤ 2,000) finishes, while one at 12,500 ms shows the hint again.
			if (System.currentTimeMillis() - exitTime > 2000){
				Toast.makeText(getApplicationContext(), "Press back again to quit the app", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
