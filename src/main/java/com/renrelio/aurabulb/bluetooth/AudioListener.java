/*
 * One shared audio-focus listener that answers every focus change, gain or loss alike, by sending
 * the pause action to the music service. The focusChange value is only logged.
 */
package com.renrelio.aurabulb.bluetooth;

import android.content.Intent;
import android.media.AudioManager;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.musicplayer.MusicService;
import com.renrelio.aurabulb.util.DLog;

public class AudioListener implements AudioManager.OnAudioFocusChangeListener {
	public static final String TAG = "octopus.AudioListener";

	private static AudioListener INSTANCE;
	
	private AudioListener() {
		
	}
	
	public static AudioListener getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AudioListener();
		}
		return INSTANCE;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		DLog.i(TAG, "焦点改变 focusChange : " + focusChange);
		// setPackage limits the intent to this app's own package, so startService resolves to the
		// app's music service.
		AuroBulbApplication.getInstance().startService(new Intent(MusicService.ACTION_PAUSE).setPackage(AuroBulbApplication.getInstance().getPackageName()));
	}
}
