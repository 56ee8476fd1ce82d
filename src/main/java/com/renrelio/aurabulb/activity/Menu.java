/*
 * Shows an AlertDialog of TITLES, and the tapped index picks the class at the same index of
 * SCREENS, which is then started from the host activity. showMenu keeps the dialog it shows so
 * that close() can dismiss it later. close() does nothing before the first showMenu or once the
 * dialog is already gone.
 */
package com.renrelio.aurabulb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The list of the app's screens that each screen's list icon opens; picking one starts it.
 */
public class Menu {

	public static final String TAG = "octopus.Menu";

	private static final String[] TITLES = { "Connect", "Light", "Color", "Alarm", "Music", "Design",
			"Animation", "Gallery", "Notification" };
	/**
	 * Parallel to TITLES.
	 */
	private static final Class<?>[] SCREENS = { ConnectActivity.class, LightActivity.class, ColorActivity.class,
			AlarmActivity.class, MusicActivity.class, DesignActivity.class, AnimationActivity.class,
			GalleryActivity.class, NotificationActivity.class };

	private final Activity activity;
	private AlertDialog dialog;

	public Menu(Activity activity) {
		this.activity = activity;
	}

	public void showMenu() {
		// Each call builds a new dialog and overwrites the field, so close() only reaches the
		// latest one.
		dialog = new AlertDialog.Builder(activity).setItems(TITLES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The new screen is started on top of the host activity, which is not finished.
				activity.startActivity(new Intent(activity, SCREENS[which]));
			}
		}).show();
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
