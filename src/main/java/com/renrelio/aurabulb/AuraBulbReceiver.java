/*
 * Reacts to system Bluetooth broadcasts. It opens the SPPService link when the device named in
 * Constant.DEVICE_NAME connects over A2DP, or when a scan finds it and it is already paired. It
 * auto-confirms pairing requests from such devices and re-sends scan start, scan end and each
 * matching result as the app's own broadcasts. DeviceManager holds the state it reads and updates:
 * the paired list, the discovered list and the current device. Most other actions are only logged,
 * but an ACL disconnect can end the process.
 */
package com.renrelio.aurabulb;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;

import java.lang.reflect.Method;

public class AuraBulbReceiver extends BroadcastReceiver {
	public static final String TAG = "octopus.AuraBoxReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
			DLog.i(TAG, "静态广播接受者 : A2dp状态改变" );
			BluetoothDevice a2dpDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
			DLog.i(TAG, "A2DP 状态改变 device : "+a2dpDevice.getName()+" , "+a2dpDevice.getAddress()+" , 当前状态 : "+getState(state));
			// This needs an exact name match, whereas pairing and scan results below accept any
			// name containing DEVICE_NAME; for example "AuraBulb-01" gets pairing confirmed and a
			// scan-time connect, but no connect from this A2DP branch.
			if(BluetoothA2dp.STATE_CONNECTED==state && Constant.DEVICE_NAME.equals(a2dpDevice.getName())){
				SPPService.getInstance().connect(a2dpDevice);
			}
		}else if(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
			DLog.i(TAG, "静态广播接受者 : 连接状态改变" );
		}else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){//开始扫描
			DLog.i(TAG, "静态广播接受者 : 开始扫描" );
			// Discovery start and end are re-sent as app-defined actions through the Application
			// instance, so listeners register for the Constant actions rather than the system
			// ones.
			Intent broadcastIntent = new Intent(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED);
			AuroBulbApplication.getInstance().sendBroadcast(broadcastIntent);
		}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){//扫描结束
			DLog.i(TAG, "静态广播接受者 : 结束扫描" );
			Intent broadcastIntent = new Intent(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED);
			AuroBulbApplication.getInstance().sendBroadcast(broadcastIntent);
		}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
			DLog.i(TAG, "静态广播接受者 : 状态改变" );
		}else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){//手机已连接设备
			DLog.i(TAG, "静态广播接受者 : 连接" );
		}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){//手机已断开设备
			BluetoothDevice disconnectDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			DLog.i(TAG, "静态广播接受者 : 断开连接 + disconnectDevice : "+disconnectDevice.getAddress()+" , "+disconnectDevice.getName()+" , state : "+SPPService.getInstance().getState()+" , DeviceManager.getInstance().getCurrentDevice() : "+DeviceManager.getInstance().getCurrentDevice());
			// Ends the whole process with System.exit only when all three hold: SPPService is in
			// STATE_NONE, a current device is set, and its address equals the one that dropped. A
			// disconnect of any other device is only logged.
			if(SPPService.getInstance().getState()==SPPService.STATE_NONE &&
					DeviceManager.getInstance().getCurrentDevice()!=null &&
					DeviceManager.getInstance().getCurrentDevice().getAddress().equals(disconnectDevice.getAddress()))
				System.exit(0);
		}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
			DLog.i(TAG, "静态广播接受者 : 绑定状态改变" );
		}else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){
			DLog.i(TAG, "静态广播接受者 : 请求配对" );
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
			// Requests from devices with no name, or a name lacking DEVICE_NAME, are not answered
			// here.
			if(btDevice==null || btDevice.getName()==null || !btDevice.getName().contains(Constant.DEVICE_NAME))	return;
            Class<? extends BluetoothDevice> btClass = btDevice.getClass();
			try {  
	            // setPairingConfirmation is looked up by reflection and called with true,
	            // accepting the pairing without user input. Any lookup or invocation failure is
	            // caught and logged, leaving the request unanswered by this code.
	            Method pairingMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
	            pairingMethod.invoke(btDevice, true);
		    } catch (Exception e){  
		         e.printStackTrace(); 
		         Log.e(TAG, "error:" + e.toString());
		    }  
		}else if(BluetoothDevice.ACTION_FOUND.equals(action)){
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			DLog.i(TAG, "静态广播接受者 : 发现设备  device : "+device.getName()+" , "+device.getAddress()+" , 配对个数 : "+DeviceManager.getInstance().getPairedDevices().size());
			if(device==null || device.getName()==null ||  !device.getName().contains(Constant.DEVICE_NAME))	return;
	        //保存扫描到的所有的设备
			DeviceManager.getInstance().addDiscoveryDevice(device);
	        //匹配到当前要连接的设备时
	        for(BluetoothDevice device2 : DeviceManager.getInstance().getPairedDevices()){
	        	DLog.i(TAG, "已配对的  device2 : "+device2.getAddress());
	        	// Paired devices are matched by address, not name. The first paired entry with the
	        	// scanned address becomes the current device and gets an SPP connect, and the loop
	        	// stops there.
	        	if(device.getAddress().equals(device2.getAddress())){
	        		DeviceManager.getInstance().setCurrentDevice(device2);
	        		SPPService.getInstance().connect(device2);
	        		break;
	        	}
	        }
	       // 扫到设备
			Intent broadcastIntent = new Intent(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND);
			// Sent for every scan result that passed the name filter, whether or not a paired
			// match was found.
			AuroBulbApplication.getInstance().sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Turns an A2DP state code into a Chinese label for logging. Any other value, including the -1
	 * default used when the intent lacks EXTRA_STATE, gives "无状态".
	 */
	private String getState(int state){
		String state_str = "无状态"; 
		if(state==BluetoothA2dp.STATE_CONNECTED)
		state_str = "连接" ; 
		else if(state==BluetoothA2dp.STATE_CONNECTING)
			state_str = "连接中" ; 
		else if(state==BluetoothA2dp.STATE_DISCONNECTED)
			state_str = "连接断开" ; 
		else if(state==BluetoothA2dp.STATE_DISCONNECTING)
			state_str = "连接断开中" ; 
		return state_str;
	}
}
