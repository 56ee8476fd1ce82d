/*
 * Screen for a serial-Bluetooth light that edits the device's alarm and its sleep timer. Each time
 * the screen resumes it writes an alarm-info request through the shared SPPService. Alarm bytes
 * later broadcast under ACTION_ALARMACTIVITY_DATA_COME are copied into the fields and the timing
 * switch. Each user edit (time picker, sleep-minute dialog, switches, or a scene chosen in
 * SceneActivity) packs a small byte array, wraps it with CmdManager and writes it. The isFirst
 * flag connects the sync code with the timing switch's listener so that a sync is not echoed back,
 * and leaving the screen sends a time-set command.
 */
package com.renrelio.aurabulb.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.StringUtils;
import com.renrelio.aurabulb.widget.UISwitchButton;

/**
 * Holds the last known alarm and sleep settings in plain fields, which are used whenever a command
 * is rebuilt.
 */
public class AlarmActivity extends BaseActivity {
    public static final String TAG = "octopus.AlarmActivity";
    TextView tvSceneOne;
    TextView tvSceneTwo;

    TimePicker timePicker;
    TextView tvHour;
    TextView tvMin;


    UISwitchButton checkSleep; //睡眠开关
    UISwitchButton checkTiming; //定时开关
    ImageView imagelist;//列表控制
    Menu menu;
    TextView textSleep; //睡眠时间


    /**
     * Defaults for the sleep command until the user picks values; 10 matches the first option in
     * the sleep-minute dialog.
     */
    int sleepScene = 0;
    int sleepMin = 10;

    /**
     * Mirrors the device's alarm until freshViewByData overwrites it. sendSetAlarmTimeScene always
     * sends all three values together.
     */
    int alarmHour = 0;
    int alarmMin = 0;
    int alarmScene = 1;//闹钟场景


    /**
     * Latest alarm payload: index 0 is the hour, 1 the minute, 2 the scene and 3 the status byte.
     * freshViewByData reads all four, so it needs at least four bytes.
     */
    private byte[] alarm_data;
    /**
     * True only between a sync that is about to flip the timing switch and the listener call that
     * the flip triggers.
     */
    private boolean isFirst = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.ACTION_ALARMACTIVITY_DATA_COME.equals(action)) {
                // Each broadcast replaces the previous payload before the view is refreshed from
                // it.
                alarm_data = intent
                        .getByteArrayExtra(Constant.EXTRA_ALARMACTIVITY_DATA_COME);
                DLog.i(TAG, "闹钟界面接收信息 : " + StringUtils.getHex(alarm_data));
                freshViewByData();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // initView must run first because setListen attaches listeners to the views it looks up
        // and uses the menu it creates.
        initView();
        setListen();

        IntentFilter filter = new IntentFilter(
                Constant.ACTION_ALARMACTIVITY_DATA_COME);
        // Only the app itself, which holds the permission, reaches it.
        registerReceiver(receiver, filter, Constant.PERMISSION_BROADCAST, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.i(TAG, "请求闹钟数据 : CmdManager.getAlarmInfoCmd() : " + CmdManager.getAlarmInfoCmd());
        // Runs again after returning from SceneActivity, so the view is refreshed from the device
        // after every scene pick.
        SPPService.getInstance().write(CmdManager.getAlarmInfoCmd());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        menu.close();
        unregisterReceiver(receiver);

        //退出闹钟界面时发送时间设置命令
        byte[] cmd_data = CmdManager.getTimeSetCmd();
        SPPService.getInstance().write(cmd_data);
        finish();
    }

    /**
     * 重新刷新 view 的 同步数据
     */
    private void freshViewByData() {

        //同步闹钟时间
        int hour = alarm_data[0];
        int minute = alarm_data[1];

        tvMin.setText(minute + "");
        tvHour.setText(hour + "");
        alarmHour = hour;
        alarmMin = minute;
        alarmScene = alarm_data[2];

        //同步闹钟状态
        isFirst = checkTiming.isChecked() != (alarm_data[3] == -1);
        if (alarm_data[3] == -1) {
            checkTiming.setChecked(true);
        } else {
            checkTiming.setChecked(false);
        }

    }

    /**
     * 监听事件放这里
     */

    private void setListen() {

        textSleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlarmActivity.this);
                builder.setTitle("Sleep minute");
                // The last entry is "Cancel", so which == times.length - 1 is ignored. Any other
                // choice, for example which 2, gives "30" and a sleep command with 30 minutes.
                final String[] times = {"10", "20", "30", "60", "90", "Cancel"};
                builder.setItems(times, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != (times.length - 1)) {
                            textSleep.setText(times[which]);
                            sleepMin = Integer.parseInt(times[which]);
                            sendSetSleepTime(sleepMin, sleepScene);
                        }


                    }
                });
                builder.show();
            }
        });

        imagelist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });

        checkSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The status byte is read inside sendSetSleepTime, so the new switch state is sent
                // with the current minutes and scene.
                sendSetSleepTime(sleepMin, sleepScene);

            }
        });

        checkTiming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // isFirst is set only while freshViewByData's sync changes the switch, so that
                // change is not written straight back to the device. Every toggle by the user
                // sends the full alarm.
                if (isFirst) {
                    isFirst = false;
                } else {
                    DLog.i(TAG, "checkTiming 设置数据");
                    sendSetAlarmTimeScene();
                }
            }
        });

        // Tapping the hour or the minute opens the same 24-hour picker, seeded with the current
        // alarm. Any confirmed time sends the full alarm.
        tvHour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得默认时间
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        AlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tvHour.setText("" + hourOfDay);
                        tvMin.setText("" + minute);
                        alarmHour = hourOfDay;
                        alarmMin = minute;
                        sendSetAlarmTimeScene();
                    }
                }, alarmHour, alarmMin, true);
                timePickerDialog.show();
            }
        });

        tvMin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得默认时间
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        AlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tvHour.setText(hourOfDay + "");
                        tvMin.setText(minute + "");
                        alarmHour = hourOfDay;
                        alarmMin = minute;
                        sendSetAlarmTimeScene();
                    }
                }, alarmHour, alarmMin, true);
                timePickerDialog.show();
            }
        });

        tvSceneOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmActivity.this, SceneActivity.class);
                // Request codes tell onActivityResult which scene was picked: 1 for sleep, 2 for
                // alarm.
                startActivityForResult(intent, 1);
            }
        });

        tvSceneTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmActivity.this, SceneActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * 发送设置的数据
     *
     * @param time
     * @param scene
     */
    void sendSetSleepTime(int time, int scene) {
        //时间, 场景 , 状态
        byte[] data = new byte[3];
        // Byte order is minutes, scene, status. Masking keeps the low byte, so 90 minutes becomes
        // 0x5A, and the status is 0xff when the switch is on or 0x00 when off.
        data[0] = (byte) (time & 0xff);
        data[1] = (byte) (scene & 0xff);
        data[2] = (byte) (checkSleep.isChecked() ? 0xff : 0x00);
        byte[] cmd_data = CmdManager.getSetSleepTimeCmd(data);
        SPPService.getInstance().write(cmd_data);
    }

    /**
     * 发送设置的数据
     *
     * @param scene
     */
    void sendSetSleepScene(int scene) {
        //场景, 状态
        byte[] data = new byte[2];
        // Same layout as the sleep-time command without the minutes: scene first, then the
        // 0xff/0x00 status.
        data[0] = (byte) (scene & 0xff);
        data[1] = (byte) (checkSleep.isChecked() ? 0xff : 0x00);
        byte[] cmd_data = CmdManager.getSetSleepSceneCmd(data);
        SPPService.getInstance().write(cmd_data);
    }

    void sendSetAlarmTimeScene() {
        // Same order as the incoming alarm payload. For example, 7:30 with scene 1 and the switch
        // on packs to 07 1E 01 FF.
        byte[] data = new byte[4];
        data[0] = (byte) (alarmHour & 0xff);
        data[1] = (byte) (alarmMin & 0xff);
        data[2] = (byte) (alarmScene & 0xff);
        data[3] = (byte) (checkTiming.isChecked() ? 0xff : 0x00);
        DLog.i("ALARM", "data : " + StringUtils.getHex(data));

        byte[] cmd_data = CmdManager.getSetAlarmTimeSceneCmd(data);
        SPPService.getInstance().write(cmd_data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick changes nothing and sends nothing.
        if (resultCode == RESULT_OK) {
            //1 是睡眠场景
            if (requestCode == 1 && data != null) {
                // Bundle.getInt returns 0 when the "scene" key is absent.
                sleepScene = data.getExtras().getInt("scene");
                sendSetSleepScene(sleepScene);
            }
            //2 是闹钟场景
            else if (requestCode == 2 && data != null) {
                alarmScene = data.getExtras().getInt("scene");
                sendSetAlarmTimeScene();
            }
        }
    }

    private void initView() {

        tvSceneOne = (TextView) findViewById(R.id.tvSceneOne);
        tvSceneTwo = (TextView) findViewById(R.id.tvSceneTwo);

        timePicker = (TimePicker) findViewById(R.id.timePicker1);

        tvMin = (TextView) findViewById(R.id.tvMin);
        tvHour = (TextView) findViewById(R.id.tvHour);

        checkSleep = (UISwitchButton) findViewById(R.id.checkSleep);
        checkTiming = (UISwitchButton) findViewById(R.id.checkTiming);
        imagelist = (ImageView) findViewById(R.id.image_list);
        textSleep = (TextView) findViewById(R.id.textViewSleep);
        // The menu is created once here, shown from the list icon and closed in onDestroy.
        menu = new Menu(this);
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first Back press always shows the toast and records the
            // time. A second press within 2000 ms finishes the activity.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "Press back again to quit the app", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the Back press, so the default handling never closes the
            // screen on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A {@link BroadcastReceiver} that shows a toast when it receives a broadcast.
     */
    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a fixed long toast on this activity for any intent it receives.
            Toast.makeText(AlarmActivity.this, "HELLOWWW", Toast.LENGTH_LONG).show();
        }
    }

}
