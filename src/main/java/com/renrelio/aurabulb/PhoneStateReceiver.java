/*
 * Pauses MusicService around phone calls. An outgoing-call broadcast pauses at once, while any
 * other broadcast reads the current call state, pausing on ringing and only logging off-hook and
 * idle. Static fields carry whether the last call seen was incoming, and its number, from one
 * broadcast to the next.
 */
package com.renrelio.aurabulb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.renrelio.aurabulb.musicplayer.MusicService;
import com.renrelio.aurabulb.util.DLog;

public class PhoneStateReceiver extends BroadcastReceiver {

	private static final String TAG = "octopus.PhoneStatReceiver";
	/**
	 * Static so the value outlives the receiver object; a manifest-declared receiver gets a new
	 * instance for each broadcast, which would lose the ringing state before the off-hook
	 * broadcast.
	 */
	private static boolean incomingFlag = false;
	private static String incoming_number = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
             // 如果是去电
			incomingFlag = false;
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			DLog.i(TAG, "call OUT:" + phoneNumber);
			// setPackage limits the pause intent to this app's own service.
			context.startService(new Intent(MusicService.ACTION_PAUSE).setPackage(context.getPackageName()));
		} else {
			// 如果是来电
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state comes from TelephonyManager, not from the intent; an unlisted state
			// value falls through the switch and does nothing.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;// 标识当前是来电
				incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				DLog.i(TAG, "RINGING :" + incoming_number);
				context.startService(new Intent(MusicService.ACTION_PAUSE).setPackage(context.getPackageName()));
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (incomingFlag) {
					DLog.i(TAG, "incoming ACCEPT :" + incoming_number);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (incomingFlag) {
					DLog.i(TAG, "incoming IDLE");
				}
				break;
			}
		}
	}

}
