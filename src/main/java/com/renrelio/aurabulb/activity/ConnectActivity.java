/*
 * Shows the Bluetooth device list, a panel for the current connection, a refresh button that
 * starts discovery and a disconnect button. Broadcasts for discovery start and finish, a new
 * connection and each found device drive the discovery dialog and list rebuilds, and a Handler
 * message does the same when discovery ends. Each rebuild makes a new adapter and click listener
 * and shows the connection panel only while SPPService reports STATE_CONNECTED. The receiver lives
 * from onCreate to onDestroy, and a second Back press within two seconds closes the screen.
 */
package com.renrelio.aurabulb.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.DeviceManagerListAdapter;
import com.renrelio.aurabulb.adapter.DeviceManagerListOnItemClickListener;
import com.renrelio.aurabulb.bluetooth.DeviceDialogManager;
import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;

/**
 * 连接设备界面
 */
public class ConnectActivity extends BaseActivity {

    public static final String TAG = "octopus.ConnectActivity";

    ImageView imagelist;
    Menu menu;
    ImageView refresh;

    private Button disconnect;
    private TextView current_device;
    private TextView current_device_state;
    /**
     * Panel for the connected device; freshDeviceList looks it up again and switches its
     * visibility on every rebuild.
     */
    private RelativeLayout current;

    /**
     * Only MESSAGE_FRESH (discovery finished) is handled: it closes the discovery dialog and
     * rebuilds the list. Any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // discovery finished
                case Constant.MESSAGE_FRESH:
                    DeviceDialogManager.dismissDialog(ConnectActivity.this);
                    freshDeviceList();
                    break;
            }
        }
    };

    /**
     * Exposes the handler so other code can post MESSAGE_FRESH to this screen when discovery ends.
     */
    public Handler getHandler() {
        return handler;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect1);
        // initView must run first, because setListen attaches listeners to the views it finds and
        // would dereference null otherwise.
        initView();
        setListen();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume, so the list and connection panel follow any connection change
        // made while the screen was in the background.
        freshDeviceList();
    }

    private  void initContent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND);
        // These are the four actions compared in onReceive. The receiver is registered once in
        // onCreate and unregistered in onDestroy, so it keeps running while the activity is
        // stopped but not destroyed. Only senders holding the app's signature permission, the app
        // itself, reach it.
        registerReceiver(mReceiver, filter, Constant.PERMISSION_BROADCAST, null);

    }

    /**
     * Wires the three buttons; the views must already be set by initView.
     */
    private void setListen() {
        imagelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts discovery before showing the dialog. The dialog is closed by the FINISHED
                // broadcast or by handler message MESSAGE_FRESH.
                DeviceManager.startDiscovery(ConnectActivity.this);
                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this, true);
            }
        });

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the serial connection first, so the rebuild that follows reads the service
                // state left by stop() when it decides whether the panel is shown.
                SPPService.getInstance().stop();
                freshDeviceList();
            }
        });
    }

    private ListView device_list;
    /**
     * Creates the Menu and finds the views, then builds the list once; freshDeviceList needs
     * device_list, so it has to stay after that lookup.
     */
    private void initView() {
        imagelist = (ImageView) findViewById(R.id.image_list);
        refresh = (ImageView) findViewById(R.id.refresh);
        menu = new Menu(this);
        device_list = (ListView) findViewById(R.id.device_list);
        disconnect = (Button) findViewById(R.id.disconnect);

        freshDeviceList();


    }

    private DeviceManagerListAdapter adapter;
    private DeviceManagerListOnItemClickListener listener;
    /**
     * Replaces the adapter and item click listener on each call instead of updating them, so every
     * rebuild starts with a fresh adapter.
     */
    private void freshDeviceList() {
        adapter = new DeviceManagerListAdapter();
        device_list.setAdapter(adapter);
        listener = new DeviceManagerListOnItemClickListener(adapter, ConnectActivity.this);
        device_list.setOnItemClickListener(listener);


        current = (RelativeLayout) findViewById(R.id.current);
        current_device = (TextView) findViewById(R.id.current_device);
        current_device_state = (TextView) findViewById(R.id.current_device_state);

        // Any state other than STATE_CONNECTED, including states reached during connecting, hides
        // the panel.
        if (SPPService.getInstance().getState() != SPPService.STATE_CONNECTED) {
            current.setVisibility(View.GONE);
        } else {
            current.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registerReceiver call in initContent, so the receiver is unregistered
        // once per activity instance.
        unregisterReceiver(mReceiver);
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared against the four registered actions in turn; any other action
            // does nothing.
            final String action = intent.getAction();

            if (Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED.equals(action)) {
                // Only closes the dialog; the list is already rebuilt once for each device through
                // NEW_DEVICE_FOUND.
                DeviceDialogManager.dismissDialog(ConnectActivity.this);
            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED.equals(action)) {
                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this, true);
            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT.equals(action)) {
                // The device is read from the service when the broadcast arrives and is
                // dereferenced without a check. SPPService sends CONNECT only after it holds a
                // device, and the receiver's permission keeps other apps from sending it.
                BluetoothDevice device = SPPService.getInstance()
                        .getDevice();
                DLog.i(TAG, "连接到了新设备 : " + device.getName() + " , " + device.getAddress());
                Toast.makeText(getApplicationContext(), "已连接到 " + device.getName(),
                        Toast.LENGTH_LONG).show();
                DeviceDialogManager.dismissDialog(ConnectActivity.this);
                // The connection panel becomes visible here, because the service now holds a
                // connected device.
                freshDeviceList();
            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND.equals(action)) {
                // Each found device triggers a full rebuild of the list.
                freshDeviceList();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double press to exit: the first press at time t shows the hint and stores t. A press at
        // t+1500 ms gives 1500 ≤ 2000 and finishes the screen, while a press at t+2500 ms shows
        // the hint again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        "Press back again to quit the app", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consumes the Back key in both branches, so the default Back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Starts at 0, so the first press always gives a difference far above 2000 and shows the hint.
     */
    private long exitTime = 0;
}
