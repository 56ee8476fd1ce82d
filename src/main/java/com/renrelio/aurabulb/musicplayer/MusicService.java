/*
 * Plays the songs that MusicRetriever lists from the device, driven by action intents sent to
 * onStartCommand and by direct calls from clients bound through LocalBinder. onCreate starts
 * retrieving the list asynchronously while the state is Retrieving; play requests that arrive
 * meanwhile only raise a flag, and onMusicRetrieverPrepared moves to Stopped and runs any deferred
 * play. playNextSong picks an item, creates or resets the MediaPlayer and calls prepareAsync,
 * onPrepared starts playback, and onCompletion advances with getNextIndex and the current play
 * mode. Every state change and play-mode change is announced by a broadcast, and a foreground
 * notification is shown while a song loads or plays.
 */
package com.renrelio.aurabulb.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.activity.MusicActivity;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, PrepareMusicRetrieverTask.MusicRetrieverPreparedListener {

    /**
     * Actions recognised by onStartCommand, which compares the incoming action with each in turn,
     * so the starting intent must carry a non-null action.
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "aurabulb.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_REWIND = "aurabulb.musicplayer.action.REWIND";
    public static final String ACTION_SKIP = "aurabulb.musicplayer.action.SKIP";
    public static final String ACTION_STOP = "aurabulb.musicplayer.action.STOP";
    public static final String ACTION_PAUSE = "aurabulb.musicplayer.action.PAUSE";
    public static final String ACTION_PLAY = "aurabulb.musicplayer.action.PLAY";
    public static final String ACTION_PLAY_LISTINDEX = "aurabulb.musicplayer.action.LISTINDEX";
    public static final String ACTION_URL = "aurabulb.musicplayer.action.URL";
    public static final String ACTION_SHUFFLE = "aurabulb.musicplayer.action.SHUFFLE";
    public static final String ACTION_EXIT = "aurabulb.musicplayer.action.EXIT";
    public static final String INTENT_EXTRA_PLAYLIST_INDEX = "INTENTEXTRA_PLAYLISTINDEX";
    public static final String INTENT_EXTRA_PLAYMODE = "INTENTEXTRA_PLAYMODE";
    /**
     * Broadcast actions sent with no extras: STATE_CHANGE comes from setState and PLAYMODE_CHANGE
     * from actionShuffle. Receivers must read the new value from the service, for example through
     * getState, since the intent carries nothing.
     */
    public static final String STATE_CHANGE = "aurabulb.musicplayer.statechange";
    public static final String PLAYMODE_CHANGE = "aurabulb.musicplayer.playmodechange";
    static final String TAG = "FuMusicPlayer";
    final int NOTIFICATION_ID = 1;
    MediaPlayer mPlayer = null;
    public MusicRetriever mRetriever;
    public PlayMode mPlayMode = PlayMode.PlayAll;
    public State mState = State.Retrieving;
    /**
     * Cleared by skip and rewind so that the following playNextSong keeps the state at Playing or
     * Paused instead of passing through Stopped and Preparing. playNextSong sets it back to true.
     */
    boolean playAndBackButtonChange = true;
    /**
     * Set by a play request that arrives while the list is still being retrieved, and cleared by a
     * pause request in that time. onMusicRetrieverPrepared reads it to decide whether to start.
     */
    boolean mStartPlayingAfterRetrieve = false;
    Uri mWhatToPlayAfterRetrieve = null;
    NotificationManager mNotificationManager;
    String mSongTitle = "";
    Notification mNotification = null;
    /**
     * Last index chosen by getNextIndex; -1 before the first song and when nothing could be chosen.
     */
    private int playIndex = -1;
    /**
     * Title and artist of the last item taken from the retriever; playing a manual URL leaves them
     * unchanged.
     */
    public String singer="";
    public String songname="";
    private BroadcastReceiver receiver ;
    private final IBinder mBinder = new LocalBinder();


    /**
     * Handed to bound clients so they can call the service's public methods directly on the
     * returned instance.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public enum State {
        Retrieving,
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    public enum PlayMode {
        PlayAll,
        Shuffle,
        RepeatAll,
        RepeatOne
    }

    /**
     * The first call creates the player with this service as its completion, prepared and error
     * listener. Its partial wake lock keeps the CPU running while audio plays with the screen off.
     * Later calls reset the existing player to idle, which setDataSource requires.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
        } else
            mPlayer.reset();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A play-list request without the index extra passes -1, which getNextIndex treats like an
        // automatic advance.
        String action = intent.getAction();
        if (action.equals(ACTION_TOGGLE_PLAYBACK))
            ;
        else if (action.equals(ACTION_PLAY))
            processPlayRequest();
        else if (action.equals(ACTION_PAUSE))
            processPauseRequest();
        else if (action.equals(ACTION_SKIP))
            processSkipRequest();
        else if (action.equals(ACTION_STOP))
            ;
        else if (action.equals(ACTION_REWIND))
            processRewindRequest();
        else if (action.equals(ACTION_URL))
            ;
        else if (action.equals(ACTION_PLAY_LISTINDEX))
            processPlayListRequest(intent.getIntExtra(INTENT_EXTRA_PLAYLIST_INDEX, -1));
        else if (action.equals(ACTION_SHUFFLE))
            actionShuffle();
        else if (action.equals(ACTION_EXIT)) {
            Log.d(TAG, "stopSelf");
            processStopRequest(true);
        }
        return START_NOT_STICKY; // Means we started the service, but don't want
        // it to
        // restart in case it's killed.
    }

    /**
     * Cycles the mode PlayAll, Shuffle, RepeatAll, RepeatOne and back to PlayAll, then broadcasts
     * PLAYMODE_CHANGE; for example, one call from RepeatAll gives RepeatOne.
     */
    void actionShuffle() {
        PlayMode new_mode = PlayMode.PlayAll;
        if (mPlayMode == PlayMode.PlayAll) {
            new_mode = PlayMode.Shuffle;
        } else if (mPlayMode == PlayMode.Shuffle)
            new_mode = PlayMode.RepeatAll;
        else if (mPlayMode == PlayMode.RepeatAll)
            new_mode = PlayMode.RepeatOne;
        else if (mPlayMode == PlayMode.RepeatOne)
            new_mode = PlayMode.PlayAll;
        setPlayMode(new_mode);
        broadcastEvent(PLAYMODE_CHANGE);
    }

    void processPlayListRequest(int pPlayIndex) {
        Log.d(TAG, "processPlayListRequest:" + pPlayIndex);
        // While retrieving, the requested index is not kept; the deferred start later plays
        // whatever getNextIndex picks for an automatic advance.
        if (mState == State.Retrieving) {
            // If we are still retrieving media, just set the flag to start
            // playing when we're ready
            mWhatToPlayAfterRetrieve = null;
            mStartPlayingAfterRetrieve = true;
            return;
        }
        playNextSong(null, getNextIndex(pPlayIndex, false, false));
    }

    void processRewindRequest() {
        // Rewind and skip act only on a song that is playing or paused. The flag is cleared first
        // so the state does not drop to Stopped while the new song prepares.
        playAndBackButtonChange = false;
        if (mState == State.Playing || mState == State.Paused) {
            playNextSong(null, getNextIndex(-1, true, false));
        }
    }

    void processSkipRequest() {
        playAndBackButtonChange = false;
        if (mState == State.Playing || mState == State.Paused) {
            playNextSong(null, getNextIndex(-1, false, true));
        }
    }

    void processPauseRequest() {
        if (mState == State.Retrieving) {
            // If we are still retrieving media, just set the flag to stop
            // playing when we're ready
            mStartPlayingAfterRetrieve = false;
            return;
        }

        // Only a playing song is paused. The notification is dropped but the MediaPlayer is kept,
        // so processPlayRequest can resume it from the same point.
        if (mState == State.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            setState(State.Paused);
            mPlayer.pause();
            relaxResources(false); // while paused, we always retain the
            // MediaPlayer
        }
    }

    void processPlayRequest() {
        Log.d(TAG, "processPlayRequest");
        if (mState == State.Retrieving) {
            // If we are still retrieving media, just set the flag to start
            // playing when we're ready
            mWhatToPlayAfterRetrieve = null;
            mStartPlayingAfterRetrieve = true;
            return;
        }

        // From Stopped, a new song is prepared; from Paused, the kept player resumes and the
        // notification comes back. In Preparing or Playing the request is ignored.
        if (mState == State.Stopped) {
            playNextSong(null, getNextIndex(-1, false, false));
        } else if (mState == State.Paused) {
            setState(State.Playing);
            setUpAsForeground(mSongTitle);
            configAndStartMediaPlayer();
        }
    }

    void configAndStartMediaPlayer() {
        Log.d(TAG, "configAndStartMediaPlayer");
        // Starts only a player that is not already running; both onPrepared and resuming from
        // Paused end here.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    void playNextSong(String manualUrl, int pPlayIndex) {
        // Stopped is set only for normal requests; after a skip or rewind, the state stays Playing
        // or Paused until onPrepared.
        if (playAndBackButtonChange)
            setState(State.Stopped);
        // Drops the foreground notification but keeps the player, which createMediaPlayerIfNeeded
        // then resets for the new source.
        relaxResources(false); // release everything except MediaPlayer
        try {
            MusicRetriever.Item playingItem=null;
            if (manualUrl != null) {
                createMediaPlayerIfNeeded();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(manualUrl);
                playingItem=new MusicRetriever.Item(0, null, manualUrl, null, 0);
            } else {
                playingItem = mRetriever.getIndexItem(pPlayIndex);
                // When the retriever returns no item for the index, a message is shown and the
                // service stops itself.
                if (playingItem == null) {
                    Toast.makeText(
                            this,
                            "No available music to play. Place some music on your external storage "
                                    + "device (e.g. your SD card) and try again.",
                            Toast.LENGTH_LONG).show();
                    processStopRequest(true); // stop everything!
                    return;
                }
                songname = playingItem.getTitle();
                singer = playingItem.getArtist();
                createMediaPlayerIfNeeded();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(getApplicationContext(), playingItem.getURI());
            }
            mSongTitle = playingItem.getTitle();
            if (playAndBackButtonChange)
                setState(State.Preparing);
            // The notification is shown before preparing so the service runs in the foreground
            // while the song loads.
            setUpAsForeground(mSongTitle + " (loading)");
            playAndBackButtonChange = true;
            // Preparation is asynchronous, so playback begins in onPrepared; an IOException from
            // setDataSource stops the service instead.
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
            processStopRequest(true);
        }
    }

    void processStopRequest(boolean force) {
        // Without force, only a playing or paused service stops. Stopping releases the player and
        // ends the service with stopSelf; onDestroy then runs relaxResources again and unregisters
        // the volume receiver.
        if (mState == State.Playing || mState == State.Paused || force) {
            setState(State.Stopped);

            // let go of all resources...
            relaxResources(true);

            // service is no longer necessary. Will be started again if needed.
            stopSelf();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we go ahead
        // and start the next.
        playNextSong(null, getNextIndex(-1, false, false));
    }

    void setUpAsForeground(String text) {

        // Tapping the notification opens MusicActivity, and FLAG_UPDATE_CURRENT reuses one pending
        // intent across calls.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), MusicActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification = new Notification.Builder(getApplicationContext()).setTicker(text)
                .setSmallIcon(R.drawable.icon_search).setOngoing(true)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setContentIntent(pi).build();
        // Each call replaces the notification under the same id, so this service shows only one.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Picks the next play index; -1 when there is nothing to play.
     */
    private int getNextIndex(int pPlayIndex, boolean isPrev, boolean isNext) {

        // An empty list gives -1. A non-negative pPlayIndex inside the list is taken as is, and
        // any other value except -1 gives -1. With pPlayIndex -1, the choice depends on the
        // direction and the mode, starting from the previous playIndex.
        try {
            int i = -1;
            int maxSongs = mRetriever.getList().size();
            if (maxSongs > 0) {
                if (pPlayIndex == -1) {
                    // In every mode, previous steps back one and wraps to the last song; with 5
                    // songs and playIndex 0, the result is 4.
                    if (isPrev) {
                        if (mPlayMode == PlayMode.PlayAll) {
                            if (playIndex - 1 >= 0)
                                i = playIndex - 1;
                            else
                                i = maxSongs - 1;
                        } else {
                            if (playIndex - 1 >= 0) {
                                i = playIndex - 1;
                            } else
                                i = maxSongs - 1;
                        }
                    } else if (isNext) {
                        // Skip picks at random in Shuffle. In every other mode it wraps to the
                        // first song after the last; for example, playIndex 4 of 5 gives 0.
                        if (mPlayMode == PlayMode.PlayAll) {
                            if (playIndex + 1 < maxSongs)
                                i = playIndex + 1;
                            else
                                i = 0;
                        } else if (mPlayMode == PlayMode.Shuffle) {
                            i = mRetriever.mRandom.nextInt(maxSongs);
                        } else {
                            if (playIndex + 1 < maxSongs) {
                                i = playIndex + 1;
                            } else
                                i = 0;
                        }
                    } else if (mPlayMode == PlayMode.RepeatOne) {
                        // An automatic advance repeats the same index in RepeatOne, starting at 0
                        // before anything has played.
                        if (playIndex == -1)
                            i = 0;
                        else
                            i = playIndex;
                    } else if (mPlayMode == PlayMode.RepeatAll) {
                        // RepeatAll wraps past the end, but PlayAll, the last branch, does not:
                        // after the last of 5 songs, RepeatAll gives 0 and PlayAll leaves -1.
                        if (playIndex + 1 < maxSongs)
                            i = playIndex + 1;
                        else
                            i = 0;
                    } else if (mPlayMode == PlayMode.Shuffle) {
                        i = mRetriever.mRandom.nextInt(maxSongs);
                    } else if (playIndex + 1 < maxSongs) {
                        i = playIndex + 1;
                    }
                } else if (pPlayIndex >= 0 && pPlayIndex < maxSongs) {
                    i = pPlayIndex;
                }
            }
            // The chosen value becomes the new playIndex even when it is -1. If an exception
            // interrupts, playIndex keeps its previous value, and that value is returned.
            playIndex = i;
        } catch (Exception exce) {
            exce.printStackTrace();
        }
        Log.d(TAG, "playindex:" + playIndex);
        return playIndex;
    }

    /**
     * Releases resources used by the service for playback. This includes the
     * "foreground service" status and notification, and possibly the
     * MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be
     *                           released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {

        // stop being a foreground service
        stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            // Resetting before releasing returns the player to idle; the null tells
            // createMediaPlayerIfNeeded to build a new player.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onMusicRetrieverPrepared() {
        // Done retrieving!
        setState(State.Stopped);
        // A play request that came while retrieving starts now.
        if (mStartPlayingAfterRetrieve) {
            // The state is Stopped at this point, so the deferred request plays getNextIndex's
            // automatic choice.
            processPlayRequest();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, which moves on to the next song.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The media player is done preparing, so start playing.
        setState(State.Playing);
        configAndStartMediaPlayer();
    }

    public void setPosition(int progress) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // progress is in thousandths of the duration, and the long cast avoids int overflow.
            // For example, a 3,000,000 ms track at progress 500 gives 1,500,000,000 before
            // dividing down to 1,500,000 ms.
            long position = (long) mPlayer.getDuration() * progress / 1000;
            mPlayer.seekTo((int) position);
        }
    }

    public void seekToStudy(int progress) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Unlike setPosition, this takes progress directly as a position in milliseconds.
            mPlayer.seekTo(progress);
        }
    }

    public int getPosition() {
        // Position and duration both read as 0 whenever the player is not playing, including while
        // paused.
        if (mPlayer != null && mPlayer.isPlaying()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
    }

    public int getDuration() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    public String getSinger() {
        return singer;
    }

    public String getSongname() {
        return songname;
    }

    public State getState() {
        return mState;
    }

    @Override
    public void onCreate() {
        mHandler = new Handler();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the retriever and start an asynchronous task that will prepare
        // it.
        mRetriever = new MusicRetriever(getContentResolver());
        (new PrepareMusicRetrieverTask(mRetriever, this)).execute();
        // Logs volume changes
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {


                // The receiver only logs volume changes, noting those on the music stream;
                // onDestroy unregisters it.
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {

                    int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);

                    Log.d(TAG, "volume ");


                    if (streamType == AudioManager.STREAM_MUSIC) {


                        Log.d(TAG, "volume stream music");

                    }

                    Log.d(TAG, "volume ");

                }

            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiver, intentFilter);

    }

    void setState(State newState) {
        // Broadcasts only on a real change, except that Playing is always announced. So the
        // onPrepared that follows a skip, when the state was already Playing, still notifies
        // listeners.
        if (newState != mState || newState == State.Playing) {
            mState = newState;
            broadcastEvent(STATE_CHANGE);
        }
    }

    private Handler mHandler;

    private void broadcastEvent(String event) {
        sendBroadcast(new Intent(event));
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops foreground status, then unregisters the receiver that
        // onCreate registered.
        relaxResources(true);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
