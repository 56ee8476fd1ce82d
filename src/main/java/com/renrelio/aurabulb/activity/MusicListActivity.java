/*
 * Lists the tracks held by the bound MusicService's retriever and lets the user pick one. The
 * adapter stays empty until onServiceConnected adds each item's title in list order. A tap sends
 * ACTION_PLAY_LISTINDEX with the tapped position to the service and closes the screen; the ok
 * button just closes it.
 */
package com.renrelio.aurabulb.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.musicplayer.MusicRetriever;
import com.renrelio.aurabulb.musicplayer.MusicService;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseActivity {

	TextView ok;
	ListView musicList;
	ArrayList<String> mylist = new ArrayList<String>();
	/**
	 * The retriever's own list, held by reference; null until the service connects.
	 */
	private List<MusicRetriever.Item> items = null;
	private ArrayAdapter<String> musicArrayAdapter = null;
	MusicService musicService =  null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		initView();
		musicArrayAdapter = new ArrayAdapter<String>(this,R.layout.musiclist_item);
		musicList.setAdapter(musicArrayAdapter);
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setAction(MusicService.ACTION_PLAY_LISTINDEX).setPackage(getPackageName());
	            // Adapter positions match indices in items, since loadMusicList adds titles in
	            // list order.
	            i.putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, position);
	            startService(i);
	            backActivity();
			}
		});
		// Bound on the application context, matching the unbind in onDestroy.
		getApplicationContext().bindService(new Intent(this, MusicService.class), mMusicServiceConnection,
				Context.BIND_AUTO_CREATE);
		setListen();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mMusicServiceConnection);
	}
	//绑定音乐播放服务
	private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			musicService = ((MusicService.LocalBinder) binder).getService();
			// Read only after binding, since mRetriever belongs to the live service instance.
			items = musicService.mRetriever.mItems;
			loadMusicList();
		}
		public void onServiceDisconnected(ComponentName className) {
			musicService = null;
		}
	};

	private void initView() {
		ok = (TextView) findViewById(R.id.ok);
		musicList = (ListView) findViewById(R.id.musiclist);
	}

	private void setListen() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.music_list, menu);
		return true;
	}

	private void backActivity() {
		finish();
	}

	private void loadMusicList() {
		// Item i becomes adapter position i, which the click handler sends back as the playlist
		// index.
		for (int i = 0; i < items.size(); i++) {
			MusicRetriever.Item item = items.get(i);
			musicArrayAdapter.add(item.getTitle());
		}
	}
}
