/*
 * Process-wide singleton holding two shared string-keyed maps: a transfer map with put, get and
 * remove helpers, and a cache map exposed directly. It also offers helpers to relaunch the app's
 * launcher activity and to take over music playback. The framework-called constructor publishes
 * the instance, and onCreate then builds the maps and initialises A2dpService, the agent library
 * and CrashHandler.
 */
package com.renrelio.aurabulb;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.renrelio.aurabulb.bluetooth.A2dpService;
import com.renrelio.aurabulb.bluetooth.AudioListener;
import com.renrelio.aurabulb.musicplayer.MusicIntentReceiver;
import com.renrelio.aurabulb.util.CrashHandler;
import com.testin.agent.TestinAgent;

import java.util.HashMap;
import java.util.Map;

public class AuroBulbApplication extends Application {
	private static AuroBulbApplication INSTANCE;
	public static final String TAG = "octopus.AuroBulbApplication";
	private Map<String,Object> transferMap;
	private Map<String,Object> cacheMap;
	
	public AuroBulbApplication(){
		// Set in the constructor, so getInstance is non-null once the framework has created the
		// Application, though both maps stay null until onCreate runs.
		INSTANCE = this;
	}
	
	public static AuroBulbApplication getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Only the singleton's creation matters here; the returned instance is discarded.
		A2dpService.getInstance();
		transferMap = new HashMap<String,Object>();
		cacheMap = new HashMap<String,Object>();
		TestinAgent.init(this,"YOUR_TESTIN_APP_KEY","octopus");
		//初始化CrashHandler
		CrashHandler.getInstance().init(getApplicationContext());
	}
	
	public Map<String,Object> getTransferMap(){
		return this.transferMap;
	}
	
	/**
	 * Requires onCreate to have run. A repeated key replaces the earlier value, and every caller
	 * in the process shares the same map.
	 */
	public void putTransferMapElement(String key , Object object){
		this.transferMap.put(key, object);
	}
	
	public Object getTransferMapElement(String key){
		return this.transferMap.get(key);
	}
	
	public void removeTransferMapElement(String key){
		this.transferMap.remove(key);
	}
	
	public Map<String,Object> getCacheMap(){
		return this.cacheMap;
	}

	public void restartApplication() {
	    final Intent i = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}

	/**
	 * Registers MusicIntentReceiver for media buttons and broadcasts a pause command to the stock
	 * music service action. It then requests lasting STREAM_MUSIC focus with AudioListener as the
	 * focus listener.
	 */
	public void prepareMusic(){
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		ComponentName mediaButtonReceiver = new ComponentName(this.getPackageName(), MusicIntentReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "pause");
		this.sendBroadcast(intent);
		mAudioManager.requestAudioFocus(AudioListener.getInstance(), AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
	}
}
