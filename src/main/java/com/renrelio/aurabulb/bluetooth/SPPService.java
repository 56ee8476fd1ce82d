/*
 * Holds the single serial connection to one device over an RFCOMM socket and moves it through the
 * states none, connecting and connected. connect starts a ConnectThread that opens the socket away
 * from the caller's thread. On success that thread hands the socket to connected, which starts a
 * ConnectedThread feeding incoming bytes to SppDecodeHolder, records the device as current,
 * broadcasts the new connection and sends the clock three seconds later. write forwards bytes only
 * while connected. Methods that swap threads or change state are synchronized on the instance, and
 * the worker threads take the same lock when they check or clear their references.
 */
package com.renrelio.aurabulb.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.StringUtils;
import com.renrelio.aurabulb.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class SPPService {

	/**
	 * UUID looked up in the remote device's service records to open the RFCOMM socket.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	

	public static final String TAG = "octopus.SPPService";

	private static SPPService INSTANCE;
	
	/**
	 * Retry counter shared across connect attempts. It is reset after a successful socket connect
	 * and raised on each failed one.
	 */
	private int count = 0;

	private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	
	private ConnectThread myConnectThread;
	private ConnectedThread myConnectedThread;

	private int myState = STATE_NONE;
	private BluetoothDevice device;

	Application application = AuroBulbApplication.getInstance();

	private SPPService() {

	}

	public static SPPService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SPPService();
		}
		return INSTANCE;
	}

	private synchronized void setState(int state) {
		
		myState = state;
	}

	public synchronized int getState() {
		return myState;
	}

	/**
	 * Closes both threads and returns to STATE_NONE. Unlike stop, it does not unbond or clear the
	 * current device. The ConnectThread failure path calls it before retrying.
	 */
	public synchronized void start() {
		
		if (myConnectThread != null) {
			myConnectThread.cancel();
			myConnectThread = null;
		}
		if (myConnectedThread != null) {
			myConnectedThread.cancel();
			myConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * The device field is set first because the retry path in ConnectThread reads it. A pending
	 * attempt is cancelled only in STATE_CONNECTING, but any connected session is always closed,
	 * so a new device replaces the old link.
	 */
	public synchronized void connect(BluetoothDevice device) {
		
		this.device = device;
		Log.i(TAG, "connect : " + device.getName() + " , " + device.getAddress() + " , state : " + myState);

		if (myState == STATE_CONNECTING) {
			if (myConnectThread != null) {
				myConnectThread.cancel();
				myConnectThread = null;
			}
		}
		if (myConnectedThread != null) {
			myConnectedThread.cancel();
			myConnectedThread = null;
		}

		myConnectThread = new ConnectThread(device);
		myConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Called from ConnectThread once the socket is open. The state becomes STATE_CONNECTED only at
	 * the end, so write still drops data while this method runs.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		
		Log.i(TAG, "connected(BluetoothSocket socket, BluetoothDevice device)");

		if (myConnectThread != null) {
			myConnectThread.cancel();
			myConnectThread = null;
		}
		if (myConnectedThread != null) {
			myConnectedThread.cancel();
			myConnectedThread = null;
		}

		myConnectedThread = new ConnectedThread(socket);
		myConnectedThread.start();
		
		DLog.i(TAG, "设置 当前设备 device : " + device);
		DeviceManager.getInstance().setCurrentDevice(device);
		DLog.i(TAG, "设置 当前设备 device 完毕 : : " + DeviceManager.getInstance().getCurrentDevice());

		Intent intent = new Intent();
		intent.setAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT);
		application.sendBroadcast(intent);
		
		//设置设备时间
		new Thread() {
			@Override
			public void run() {
				try {
					// The time command waits on its own thread, so this synchronized method can
					// return and set STATE_CONNECTED before write checks the state.
					sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SPPService.this.write(CmdManager.getTimeSetCmd());
			}
		}.start();
		
		setState(STATE_CONNECTED);
	}

	/**
	 * Unlike start, it also removes the bond with the last device passed to connect and clears the
	 * current device in DeviceManager.
	 */
	public synchronized void stop() {

		if (myConnectThread != null) {
			myConnectThread.cancel();
			myConnectThread = null;
		}
		if (myConnectedThread != null) {
			myConnectedThread.cancel();
			myConnectedThread = null;
		}
		
		if (device != null) {
			removeBind(device);
		}
		
		DeviceManager.getInstance().setCurrentDevice(null);

		setState(STATE_NONE);
		DLog.i(TAG, "SPPService 断开连接");

	}
	
	public void removeBind(BluetoothDevice device) {
		
		Class<? extends BluetoothDevice> deviceClass = device.getClass();
		try {
			DLog.i(TAG, "use reflect to connect a2dp");
			// removeBond() is hidden API, so it is called via reflection
			Method removeMethod = deviceClass.getMethod("removeBond");
			removeMethod.invoke(device);
			DLog.i(TAG, "解除绑定");
		
		} catch (Exception e) {
			e.printStackTrace();
			DLog.i(TAG, "error:" + e.toString());
		}
		
	
	}

	/**
	 * 
	 * @param out
	 *            写入的字节
	 */
	public void write(byte[] out) {
		// The connected thread is read under the lock but written to outside it, so a slow socket
		// write does not hold up connect or stop. A stream closed in between ends in a logged
		// IOException.
		ConnectedThread tmpCt;
		synchronized (this) {
			if (myState != STATE_CONNECTED) {
				return;
			}
			tmpCt = myConnectedThread;
		}
		DLog.i(TAG, "写出数据 : " + StringUtils.getHex(out));
		tmpCt.write(out);
	}

	
	private class ConnectThread extends Thread {
		private final BluetoothSocket myBtSocket;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			myBtSocket = tmp;
		}

		@Override
		public void run() {
			Log.i(TAG, "ConnectThread is run");
			setName("ConnectThread");
			// Discovery is cancelled before connecting because an ongoing scan slows down an
			// RFCOMM connection.
			btAdapter.cancelDiscovery();

			try {
				Log.i(TAG, "myBtSocket.connect()");
				myBtSocket.connect();
				//如果连接失败,则连接5次
				count = 0;
			} catch (IOException e) {
				// An attempt cancelled by stop() or a newer connect ends here, leaving the state
				// and the newer attempt alone.
				synchronized (SPPService.this) {
					if (myConnectThread != this) {
						return;
					}
				}
				// Looper.prepare is needed before showing a toast from this worker thread. Each
				// attempt runs on a new ConnectThread, so it runs once per thread.
				Looper.prepare();
				ToastUtils.showLongToast("Connect failed");
				Log.i(TAG, "connect IOException");
				setState(STATE_NONE);
				try {
					myBtSocket.close();
				} catch (IOException e1) {
					e.printStackTrace();
				}
			

				SPPService.getInstance().start();
				
				// count is compared and then incremented: the checks pass for values 0 through 4,
				// which allows up to five reconnects after the first failure, unless a success
				// resets it.
				if (count++ < 5) {
					SPPService.getInstance().connect(device);
				}
				return;
			}
			// The reference is cleared under the lock before connected runs. Otherwise connected
			// would cancel this thread and close the socket it is handing over.
			synchronized (SPPService.this) {
				myConnectThread = null;
			}
			connected(myBtSocket, mmDevice);
		}

		public void cancel() {
			try {
				myBtSocket.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket myBtSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			myBtSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			// Each read returns whatever has arrived, up to 1024 bytes, and the count read is
			// passed along. One device message may therefore arrive split across reads, or several
			// may arrive in one.
			byte[] buffer = new byte[1024];
			int bytes;
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
						
						SppDecodeHolder.decodeData(buffer, bytes);
						
					
				} catch (IOException e) {
					e.printStackTrace();
					setState(STATE_NONE);
					break;
				}
			}
		}

		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void cancel() {
			try {
				myBtSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}




	public BluetoothDevice getDevice() {
		return device;
	}

	

}
