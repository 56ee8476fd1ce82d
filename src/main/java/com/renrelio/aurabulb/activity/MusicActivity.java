/*
 * Drives a music player screen against a bound MusicService: playback buttons send action intents
 * to the service with startService, while progress, elapsed and total time, song, singer and
 * play-mode icon are read back from the bound service instance. The service's state and play-mode
 * broadcasts become messages on mUiHandler, and handleMessage routes them to the refresh methods.
 * While playing, updateElapsedTime re-posts itself about once a second. Volume is kept in step
 * across the music stream, the volume seek bar, the plus and minus buttons and the hardware volume
 * keys.
 */
package com.renrelio.aurabulb.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.musicplayer.MusicService;

public class MusicActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,Handler.Callback {

	private static final String TAG = "MusicsActivity";
	ImageView play,pause,backPlay,nextPlay,playModel,playList,imagelist,soundAdd,soundSubtract;
	TextView mElapsedView,mDurationView,tvSong,tvSinger;
	SeekBar soundSeekBar,progressSeekBar;
	public AudioManager  audioManager;
	private int maxVolume, currentVolume;

	/**
	 * Study progress values; inside this class only resetStudy writes them, and it zeroes all
	 * three together.
	 */
	public int studyStartProgress, studyStopProgress, studyStatus;
	/**
	 * Track length in milliseconds as last passed to setDuration; 0 when no track is playing or
	 * paused, which updateElapsedTime shows as an empty bar.
	 */
	private long mDuration;
	/**
	 * True while the user drags the progress thumb, so timer ticks don't move the thumb under
	 * their finger.
	 */
	private boolean mSeekBarTracking;
	private boolean mPaused;
	/**
	 * Reused buffer for DateUtils.formatElapsedTime, filled from UI callbacks and handler
	 * messages.
	 */
	private final StringBuilder mTimeBuilder = new StringBuilder();

	private static final int MSG_UPDATE_PROGRESS = 10;//更新seekBar
	private static final int MSG_STATE_CHANGE = 11;
	private static final int MSG_PLAYMODE_CHANGE = 12;

	private MusicService musicService = null;
	Menu menu;
	/**
	 * Built during activity construction, so it runs on the main thread's looper and every message
	 * it handles may touch views.
	 */
	final Handler mUiHandler = new Handler(this);
	private BroadcastReceiver mReceiver = null;
	/**
	 * Indexed by the service's play-mode ordinal in refreshPlayMode, so this order must follow the
	 * order of that enum's constants.
	 */
	public static final int[] SHUFFLE_ICONS = {
			R.drawable.b_repeat_az3x,
			R.drawable.b_shuffle3x,
			R.drawable.b_repeat_all3x,
			R.drawable.b_repeat_one3x};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		initView();
		setListen();
		//绑定音乐播放服务
		getApplicationContext().bindService(new Intent(this, MusicService.class), mMusicServiceConnection,
				Context.BIND_AUTO_CREATE);
		// The receiver only posts messages; the view updates happen in handleMessage, queued with
		// any pending progress tick.
		mReceiver = new BroadcastReceiver() {//注册广播接收者
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "onReceive " + intent.getAction());
				String action = intent.getAction();
				if (MusicService.STATE_CHANGE.equals(action)) {
					mUiHandler.sendEmptyMessage(MSG_STATE_CHANGE);
				} else if (MusicService.PLAYMODE_CHANGE.equals(action)) {
					mUiHandler.sendEmptyMessage(MSG_PLAYMODE_CHANGE);
				}
			}
		};
		// Listens for just the two service broadcasts that change what this screen shows.
		IntentFilter f = new IntentFilter(MusicService.STATE_CHANGE);
		f.addAction(MusicService.PLAYMODE_CHANGE);
        registerReceiver(mReceiver, f);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		menu.close();
		// Pairs with registerReceiver and bindService in onCreate.
		unregisterReceiver(mReceiver);
		// Unbinds through the application context because the binding was made on that same
		// context.
		getApplicationContext().unbindService(mMusicServiceConnection);
		// Drops any pending progress tick so updateElapsedTime never runs after the activity is
		// destroyed.
		mUiHandler.removeCallbacksAndMessages(null);
		finish();
	}
	private void setListen() {
		play.setOnClickListener(this);
		pause.setOnClickListener(this);
		backPlay.setOnClickListener(this);
		nextPlay.setOnClickListener(this);
		playModel.setOnClickListener(this);
		playList.setOnClickListener(this);
		imagelist.setOnClickListener(this);
		soundAdd.setOnClickListener(this);
		soundSubtract.setOnClickListener(this);
		progressSeekBar.setOnSeekBarChangeListener(this);
		soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//音量控制
			public void onStopTrackingTouch(SeekBar seekBar) {
				// the user has finished manually changing the position
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Also runs for programmatic setProgress calls, such as those from the volume keys in
			// onKeyDown, so every bar change reaches the music stream.
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// set progress
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				// Read the level back so currentVolume and the bar show the index the stream
				// actually holds.
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				soundSeekBar.setProgress(currentVolume);
			}
		});
	}

	private void initView() {
		mElapsedView = (TextView) findViewById(R.id.tvStartPro);
		mDurationView = (TextView) findViewById(R.id.tvEndPro);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tvSinger = (TextView) findViewById(R.id.tvSinger);
		tvSong = (TextView) findViewById(R.id.tvNormal);
		pause = (ImageView) findViewById(R.id.pause);
		play = (ImageView) findViewById(R.id.play);
		backPlay = (ImageView) findViewById(R.id.backPlay);
		nextPlay = (ImageView) findViewById(R.id.nextPlay);
		playModel = (ImageView) findViewById(R.id.playModel);
		playList = (ImageView) findViewById(R.id.playList);
		soundAdd = (ImageView) findViewById(R.id.soundAdd);
		soundSubtract = (ImageView) findViewById(R.id.soundSubtract);
		soundSeekBar = (SeekBar) findViewById(R.id.sound_seekBar);
		progressSeekBar=(SeekBar)findViewById(R.id.progress_seekBar);
		// Progress is kept in thousandths of the track, so 500 means halfway; onProgressChanged
		// and updateElapsedTime both scale by this 1000.
		progressSeekBar.setMax(1000);
		imagelist = (ImageView) findViewById(R.id.image_list);
		menu = new Menu(this);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// One bar step equals one volume index of the music stream.
		soundSeekBar.setMax(maxVolume);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundSeekBar.setProgress(currentVolume);
	}

	//绑定音乐播放服务
	private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Once bound, pull play mode, state and position, since broadcasts handled before
			// binding found musicService null.
			musicService = ((MusicService.LocalBinder) binder).getService();
			loadRefresh();
		}
		public void onServiceDisconnected(ComponentName className) {
			// Later refreshes see null and fall back to the stopped display.
			musicService = null;
		}
	};

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// user started dragging thumb
		mSeekBarTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// user stopped dragging thumb
		mSeekBarTracking = false;
	}
	private long exitTime = 0;
	/**
	 * Returning false lets the Handler's own handleMessage run afterwards, which does nothing for
	 * the plain Handler used here.
	 */
	public boolean handleMessage(Message msg) {
		// 更新UI
		Log.d(TAG, "handlerMessage:" + msg.what);
		switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				updateElapsedTime();
				break;
			case MSG_STATE_CHANGE:
				// A state change may mean a new track or a resume, so redraw first and then
				// restart the tick chain.
				refreshStateChange();
				updateElapsedTime();
				break;
			case MSG_PLAYMODE_CHANGE:
				refreshPlayMode();
				break;
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser){
			// progress is in thousandths and mDuration in milliseconds, so dividing by 1,000,000
			// gives seconds: progress 250 on a 200000 ms track shows 0:50.
			mElapsedView.setText(DateUtils.formatElapsedTime(mTimeBuilder, progress * mDuration / 1000000));
			if (musicService != null) {
				musicService.setPosition(progress);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play:
				// Playback commands go to the service as package-scoped intents, not through the
				// bound instance, so they are sent even before binding completes.
				startService(new Intent(MusicService.ACTION_PLAY).setPackage(getPackageName()));
				break;
			case R.id.playModel:
				startService(new Intent(MusicService.ACTION_SHUFFLE).setPackage(getPackageName()));
				break;
			case R.id.backPlay:
				startService(new Intent(MusicService.ACTION_REWIND).setPackage(getPackageName()));
				break;
			case R.id.pause:
				startService(new Intent(MusicService.ACTION_PAUSE).setPackage(getPackageName()));
				break;
			case R.id.nextPlay:
				startService(new Intent(MusicService.ACTION_SKIP).setPackage(getPackageName()));
				break;
			case R.id.image_list:
				menu.showMenu();
				break;
			case R.id.playList:
				Intent intent = new Intent(this,MusicListActivity.class);
				startActivity(intent);
				break;
			case R.id.soundAdd:
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume + 1, 0);
				// The stream is read back after the change so currentVolume and the bar hold the
				// level the system settled on.
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				soundSeekBar.setProgress(currentVolume);
				break;
			case R.id.soundSubtract:
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume - 1, 0);
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				soundSeekBar.setProgress(currentVolume);
				break;
		}
	}
	private void setDuration(long duration) {
		Log.d(TAG, "duration:" + duration);
		mDuration = duration;
		// duration is in milliseconds and formatElapsedTime takes seconds, so 246000 shows 4:06.
		mDurationView.setText(DateUtils.formatElapsedTime(mTimeBuilder, duration / 1000));
	}
	public void resetStudy(){
		if(studyStatus != 0){
			studyStartProgress = 0;
			studyStopProgress = 0;
			studyStatus = 0;
		}
	}
	//更新进度条
	private void updateElapsedTime() {
		// Nothing updates while paused or unbound, and no next tick is posted, so the
		// once-a-second chain stops until a state change restarts it.
		if(musicService != null && MusicService.State.Paused != musicService.mState){
			long position = musicService.getPosition();
			if (!mSeekBarTracking) {//当用户不拖动
				long duration = mDuration;
				// Position 12300 ms of a 246000 ms track gives 50 thousandths; a zero duration
				// shows 0 rather than dividing by zero.
				progressSeekBar.setProgress((duration == 0) ? 0 : (int) (1000 * position / duration));//滚动条当前进度；
			}
			mElapsedView.setText(DateUtils.formatElapsedTime(mTimeBuilder, position / 1000));//设置当前已播放时间
			// Position 12300 gives delay 1050 - 300 = 750, so the next tick lands near 13050, just
			// past the next whole second.
			if (!mPaused && musicService.mState == MusicService.State.Playing) {
				// calculate the number of milliseconds until the next full second, so
				// the counter can be updated at just the right time
				long delay = 1050 - (position % 1000);//计算下一秒轨道当前播放位置，因此在正确的时间可以更新计数器
				// cancel previous update set (if any) and schedule new updates, since the
				// music position may have changed (e.g. when skipping to new track)
				mUiHandler.removeMessages(MSG_UPDATE_PROGRESS);//删除相关的消息的处理程序
				mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);//发布一条延迟后处理的消息
			}
		}
	}
	//更新界面
	private void refreshStateChange() {
		Log.d(TAG, "refreshStateChange");
		if (musicService != null) {
			// Song and singer text are only set while playing; on pause the last names stay shown.
			if (musicService.getState() == MusicService.State.Playing) {
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
				tvSong.setText(musicService.songname);
				tvSinger.setText(musicService.singer);
			} else {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			}
			// Duration is asked for only when Playing or Paused; other states show 0:00 and leave
			// the bar at 0.
			setDuration((musicService.getState() == MusicService.State.Playing ||
					musicService.getState() == MusicService.State.Paused) ?
					musicService.getDuration() : 0);
		} else {
			// Unbound: show an empty, stopped player.
			tvSong.setText(null);
			tvSinger.setText(null);
			play.setVisibility(View.VISIBLE);
			pause.setVisibility(View.GONE);
		}
	}
	private void refreshPlayMode() {
		Log.d(TAG, "refreshPlayMode");
		if (musicService != null) {
			playModel.setBackgroundResource(SHUFFLE_ICONS[
					musicService.mPlayMode.ordinal()]);
		} else {
			playModel.setBackgroundResource(SHUFFLE_ICONS[0]);
		}
	}
	public void loadRefresh() {
		// Order matters: refreshStateChange sets mDuration, which updateElapsedTime then needs to
		// place the bar.
		refreshPlayMode();
		refreshStateChange();
		updateElapsedTime();
	}
	@Override
	protected void onResume() {
		AuroBulbApplication.getInstance().prepareMusic();
		// Refresh the volume bar on return, since the level may have changed while this screen was
		// hidden.
		soundSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// exitTime starts at 0, so the first press always warns; a second press within
					// 2000 ms finishes the activity.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						Toast.makeText(getApplicationContext(), "Press back again to quit the app", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				} else {
					// Back key-up goes to the default handling.
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Moving the bar fires the volume listener, which sets the stream; flag stays
				// true, so the key counts as handled here and the system's own volume step is
				// skipped.
				int  cVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			soundSeekBar.setProgress(cVolume+1);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				int  vVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				soundSeekBar.setProgress(vVolume-1);
				break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
