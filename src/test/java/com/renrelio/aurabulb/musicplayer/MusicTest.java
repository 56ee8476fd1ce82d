package com.renrelio.aurabulb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelio.aurabulb.AppTest;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.activity.MusicActivity;
import com.renrelio.aurabulb.activity.MusicListActivity;
import com.renrelio.aurabulb.bluetooth.AudioListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music: the phone's songs played through MusicService from MusicActivity and MusicListActivity. */
public class MusicTest extends AppTest {

	/**
	 * The order fixes which song is which: index i gets id 10 + i and "Singer i", so playback
	 * order is Morning, Noon, Night.
	 */
	private static final String[] TITLES = { "Morning", "Noon", "Night" };
	private MusicService service;

	/** The phone's media store, holding the songs that a test puts there. */
	public static class MediaStoreWithSongs extends ContentProvider {
		/**
		 * Set by the test before the service queries it; a MatrixCursor is consumed as it is read,
		 * so a test that makes a second service assigns a fresh one.
		 */
		MatrixCursor songs;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri) ? songs : null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private MediaStoreWithSongs store;

	/** The media store's answer: the three songs, to be read once. */
	private static MatrixCursor songs() {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION });
		for (int i = 0; i < TITLES.length; i++) {
			// The ids must match the URIs registered in phoneWithSongs, or the shadow player has
			// no media info for the song it is asked to play.
			cursor.addRow(new Object[] { 10L + i, "Singer " + i, TITLES[i], "Album", 200000L });
		}
		return cursor;
	}

	/** Puts three songs in the phone's media store and starts the service as the system does. */
	@Before
	public void phoneWithSongs() {
		for (int i = 0; i < TITLES.length; i++) {
			// MediaInfo takes a duration of 200000 ms and a preparation delay of 10 ms; prepared()
			// and deliverToService idle 50 ms, which covers that delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 10L + i)),
					new ShadowMediaPlayer.MediaInfo(200000, 10));
		}
		store = Robolectric.buildContentProvider(MediaStoreWithSongs.class).create(MediaStore.AUTHORITY).get();
		store.songs = songs();
		service = Robolectric.buildService(MusicService.class).create().get();
		// Waits until the new service reaches Stopped before binding, so tests start from a
		// service that is not playing.
		await(() -> service.mState == MusicService.State.Stopped);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
	}

	/**
	 * Plays the system's part: each command that the app sent to the service reaches it. (Robolectric
	 * lists the binding's explicit intent among them; a binding starts no command.)
	 */
	private void deliverToService() {
		Intent intent;
		// Drains every queued start; entries without an action are the binding's explicit intent
		// and are skipped, while each command must name the app's own package.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getAction() != null) {
				assertEquals(app.getPackageName(), intent.getPackage());
				service.onStartCommand(intent, 0, 1);
			}
		}
		// Lets the 10 ms preparation finish so the next song is actually playing before assertions
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(MusicActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playNextPickModeSeekVolumeAndACall() {
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
		idle();

		music.findViewById(R.id.play).performClick();
		deliverToService();
		assertEquals("Morning", text(music, R.id.tvNormal));
		assertEquals("Singer 0", text(music, R.id.tvSinger));
		assertEquals(View.VISIBLE, music.findViewById(R.id.pause).getVisibility());
		Notification playing = shadowOf(service).getLastForegroundNotification();
		assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		music.findViewById(R.id.nextPlay).performClick();
		deliverToService();
		assertEquals("Noon", text(music, R.id.tvNormal));

		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		idle();
		ListView songs = (ListView) list.findViewById(R.id.musiclist);
		assertEquals(3, songs.getAdapter().getCount());
		shadowOf(songs).performItemClick(2);
		assertTrue(list.isFinishing());
		deliverToService();
		assertEquals("Night", text(music, R.id.tvNormal));

		music.findViewById(R.id.playModel).performClick();
		deliverToService();
		assertEquals(MusicService.PlayMode.Shuffle, service.mPlayMode);
		assertEquals(R.drawable.b_shuffle3x, shadowOf(music.findViewById(R.id.playModel).getBackground()).getCreatedFromResId());

		// A progress of 500 against the 200000 ms duration expects a position of 100000 ms,
		// consistent with a 0 to 1000 bar; the upper bound of 101000 allows for a little playback
		// time passing.
		music.onProgressChanged((SeekBar) music.findViewById(R.id.progress_seekBar), 500, true);
		idle();
		assertTrue("" + service.getPosition(), service.getPosition() >= 100000 && service.getPosition() < 101000);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		music.findViewById(R.id.soundAdd).performClick();
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, ((SeekBar) music.findViewById(R.id.sound_seekBar)).getProgress());

		// Ringing plus the phone-state broadcast must lead to a pause command; the foreground
		// notification goes away while paused and returns once play resumes.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		deliverToService();
		assertEquals(MusicService.State.Paused, service.getState());
		assertEquals(View.VISIBLE, music.findViewById(R.id.play).getVisibility());
		assertTrue("no notification while paused", shadowOf(service).isForegroundStopped());
		music.findViewById(R.id.play).performClick();
		deliverToService();
		assertEquals(MusicService.State.Playing, service.getState());
		assertFalse("the notification is back", shadowOf(service).isForegroundStopped());

		music.findViewById(R.id.image_list).performClick();
		assertEquals(9, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void leavingTheMusicScreensUnbindsAndStopsTheUpdates() {
		ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class).setup();
		idle();
		music.get().findViewById(R.id.play).performClick();
		deliverToService();
		// The activity's handler is read by reflection; a pending message 10 shows the periodic
		// screen update is scheduled while a song plays.
		Handler updates = ReflectionHelpers.getField(music.get(), "mUiHandler");
		assertTrue(updates.hasMessages(10));
		ActivityController<MusicListActivity> list = Robolectric.buildActivity(MusicListActivity.class).setup();
		// One connection per music screen; destroying both must release both and leave no update
		// message queued.
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

		list.get().findViewById(R.id.ok).performClick();
		list.pause().stop().destroy();
		music.pause().stop().destroy();

		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		assertFalse("no update after the screen is gone", updates.hasMessages(10));
	}

	@Test
	public void playAskedForWhileRetrievingStartsAfterItAndExitReleasesThePlayer() {
		store.songs = songs();
		ServiceController<MusicService> started = Robolectric.buildService(MusicService.class);
		MusicService early = started.get();
		// Holding the provider's lock keeps create's song retrieval blocked in query until
		// ACTION_PLAY has been delivered, so the play request arrives while songs are still being
		// retrieved.
		synchronized (store) {
			// The media store answers once the play request is in.
			started.create();
			early.onStartCommand(new Intent(MusicService.ACTION_PLAY), 0, 1);
		}
		await(() -> "Morning".equals(early.songname));
		prepared();
		assertEquals(MusicService.State.Playing, early.getState());

		// Exit must stop playback, release the player (mPlayer becomes null) and stop the service
		// itself.
		early.onStartCommand(new Intent(MusicService.ACTION_EXIT), 0, 2);
		assertEquals(MusicService.State.Stopped, early.getState());
		assertNull("the player is released", early.mPlayer);
		assertTrue(shadowOf(early).isStoppedBySelf());
	}

	@Test
	public void focusChangesAndMediaButtonsReachTheService() {
		AudioListener.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// Losing audio focus is forwarded as a started-service intent carrying ACTION_PAUSE.
		assertEquals(MusicService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getAction());

		// Parallel arrays: key i is expected to start action i, for example KEYCODE_MEDIA_PREVIOUS
		// to ACTION_REWIND.
		int[] keys = { KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PAUSE };
		String[] actions = { MusicService.ACTION_SKIP, MusicService.ACTION_REWIND, MusicService.ACTION_TOGGLE_PLAYBACK, MusicService.ACTION_PAUSE };
		for (int i = 0; i < keys.length; i++) {
			// Both the press and the release are broadcast; only the press may start a command,
			// which the null check on the next queued start confirms.
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
			idle();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(actions[i], started.getAction());
			assertEquals(app.getPackageName(), started.getPackage());
			assertNull("a key's release starts nothing", shadowOf(app).getNextStartedService());
		}
	}

	private void prepared() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void nextIndexRulesDecideWhatPlays() {
		// Trace with three songs: the first play starts index 0 (Morning). RepeatOne keeps
		// Morning. Rewind from 0 wraps to 2 (Night). Under RepeatAll, completing 2 wraps to 0.
		// Under PlayAll, rewind goes to 2 and skip wraps back to 0. Rewind to 2 followed by
		// completion finishes the list.
		service.processPlayRequest();
		prepared();
		assertEquals("first play starts the first song", "Morning", service.songname);

		service.setPlayMode(MusicService.PlayMode.RepeatOne);
		service.onCompletion(null);
		prepared();
		assertEquals("Morning", service.songname);

		service.processRewindRequest();
		prepared();
		assertEquals("previous from the first wraps to the last", "Night", service.songname);
		service.setPlayMode(MusicService.PlayMode.RepeatAll);
		service.onCompletion(null);
		prepared();
		assertEquals("Morning", service.songname);

		service.setPlayMode(MusicService.PlayMode.PlayAll);
		service.processRewindRequest();
		prepared();
		service.processSkipRequest();
		prepared();
		assertEquals("next from the last wraps to the first", "Morning", service.songname);
		service.processRewindRequest();
		prepared();
		service.onCompletion(null);
		// Under PlayAll, finishing the last song shows a "No available music" toast, stops
		// playback and releases the player instead of wrapping.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No available music"));
		assertEquals("play-all stops after the last song", MusicService.State.Stopped, service.getState());
		assertNull(service.mPlayer);

		// Index 7 is past the three songs, so a second toast appears and playback does not start.
		service.processPlayListRequest(7);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(service.getState() == MusicService.State.Playing);
	}
}
