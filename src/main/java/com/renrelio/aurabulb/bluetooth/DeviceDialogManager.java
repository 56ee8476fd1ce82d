/*
 * Tracks one spinner progress dialog at a time in static fields, together with the activity that
 * showed it. Each show method first dismisses the current dialog if it belongs to the same
 * activity, then builds a new dialog, records the activity and shows the dialog. dismissDialog
 * ignores calls from any activity other than the recorded one, so a screen cannot close a dialog
 * that another screen opened.
 */
package com.renrelio.aurabulb.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;

public class DeviceDialogManager {
	
	public static final String TAG = "octopus.DeviceDialogManager";

	private static ProgressDialog dialog;
	private static Activity activity;
	
	private static DeviceDialogManager INSTANCE = new DeviceDialogManager();
	
	private DeviceDialogManager() {
		
	}
	
	public static DeviceDialogManager getInstance() {
		return INSTANCE;
	}
	
	public static ProgressDialog getDialog() {
		return dialog;
	}

	public static void dismissDialog(Activity activity) {
		if (dialog != null && DeviceDialogManager.activity == activity) {
			dialog.dismiss();
		}
	}
	
	public static ProgressDialog showConnectingDialog(final Activity activity, boolean cancelable) {
		dismissDialog(activity);
		dialog = buildDialog(activity, "Connecting", cancelable);
		DeviceDialogManager.activity = activity;
		dialog.show();
		return dialog;
	}
	
	public static ProgressDialog showDiscoveryDialog(final Activity activity, boolean cancelable) {
		dismissDialog(activity);
		dialog = buildDialog(activity, "Bluetooth Search", cancelable);
		DeviceDialogManager.activity = activity;
		dialog.show();
		return dialog;
	}
	
	/**
	 * Also overwrites the shared dialog field before returning, so a later dismissDialog from the
	 * recorded activity acts on this dialog even if it was never shown.
	 */
	public static ProgressDialog buildDialog(Activity activity, String message, boolean cancelable) {
		
		dialog = new ProgressDialog(activity, ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}

}
