/*
 * Shows a fixed list of ten notification sources, each an icon with a title, through
 * NotifListAdapter, and opens Menu from the list button.
 */
package com.renrelio.aurabulb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.NotifListAdapter;

public class NotificationActivity extends BaseActivity {
    ListView lv;
    ImageView imagelist;
    Menu menu;
    /**
     * imgId and titleName are parallel: entry i of each forms row i, so both must keep the same
     * length and order.
     */
    int[] imgId = new int[]{R.drawable.notification1, R.drawable.notification2,R.drawable.notification3,R.drawable.notification4,
            R.drawable.notification5,R.drawable.notification6, R.drawable.notification7,R.drawable.notification8,
            R.drawable.notification9,R.drawable.notification10};
    String[] titleName = new String[] { "Facebook", "Twitter", "Phonecall",
            "E-mail", "SMS", "Skype", "Wechat", "QQ", "FeiXin", "Call" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initView();
        setListen();
    }

    private void initView() {
        // Built before the click listener is set in setListen, which calls showMenu on it.
        menu = new Menu(this);
        imagelist = (ImageView) findViewById(R.id.image_list);
        lv = (ListView) findViewById(R.id.musiclist);
        NotifListAdapter notifAdapter = new NotifListAdapter(imgId, titleName, this);
        lv.setAdapter(notifAdapter);
    }
    private void setListen() {
        imagelist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menu.showMenu();
            }
        });
    }


}
