/*
 * Listens for ACTION_MEDIA_BUTTON broadcasts and reads the KeyEvent from their extras. Only the
 * key-down half of a press is used. Each known key maps to one MusicService action string, which
 * is sent to startService limited to this app's package. Other keys are ignored.
 */
package com.renrelio.aurabulb.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns a media button press into the matching MusicService action.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        // The matching ACTION_UP is dropped here; without this check each press would send its
        // command twice and a toggle would undo itself.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // A headset's single button acts as play/pause.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MusicService.ACTION_TOGGLE_PLAYBACK;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MusicService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MusicService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MusicService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MusicService.ACTION_SKIP;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MusicService.ACTION_REWIND;
                break;
            default:
                return;
        }
        // setPackage limits the intent to this app, so only the app's own service can take the
        // action.
        context.startService(new Intent(action).setPackage(context.getPackageName()));
    }
}
