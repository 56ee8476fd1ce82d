/*
 * Shared constants: custom broadcast action and extra names, a broadcast permission name, Handler
 * message codes and a Bluetooth request code. They also include the device name used to pick out
 * bulbs, and an enum tying notification types to Android package names.
 */
package com.renrelio.aurabulb;

public class Constant {
	//广播Action
	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED = "com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.STARTED";
	/**
	 * These action strings only need to be unique and identical on the sending and receiving
	 * sides; AuraBulbReceiver sends the discovery and device-found actions.
	 */
	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED = "com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.FINISHED";
	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND = "com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.FOUND";
	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT = "com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.CONNECT";
	/**
	 * The alarm and light actions each have an EXTRA key, under the same prefix, naming the
	 * payload they carry.
	 */
	public static final String ACTION_ALARMACTIVITY_DATA_COME = "com.renrelio.aurabox.activity.AlarmActivity.DATACOME";
	public static final String EXTRA_ALARMACTIVITY_DATA_COME = "com.renrelio.aurabox.activity.AlarmActivity.DATACOME.EXTRA";
	public static final String ACTION_LIGHT_ACTIVITY_LEVEL = "com.renrelio.aurabulb.activity.ColorActivity.LIGHTLEVEL";
	public static final String EXTRA_LIGHT_FRAGMENT_LEVEL = "com.renrelio.aurabulb.activity.ColorActivity.LIGHTLEVEL.EXTRA";
	//只接收持有此权限(本应用)发出的广播
	public static final String PERMISSION_BROADCAST = "com.renrelio.aurabulb.permission.BROADCAST";
	
	public static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Message codes are 2, 4, 5 and 6, with 3 taken by REQUEST_ENABLE_BT; any new code should stay
	 * distinct from these.
	 */
	public static final int MSG_READ = 2;
	public static final int MSG_DEVICE_NAME = 4;
	public static final int MESSAGE_FRESH = 5;
	public static final int MESSAGE_DISMISS_DIALOG = 6;
	public static final String DEVICE_NAME_MSG_KEY = "connect_device_name";
	
	/**
	 * AuraBulbReceiver compares names against this exactly on A2DP connect, and as a substring for
	 * pairing requests and scan results.
	 */
	public static final String DEVICE_NAME = "AuraBulb";
	public static final int BLUETOOTH_DISCOVER_TIME = 15;
	
	/**
	 * Each constant carries an app package name. INCOMING_CALL and MISSED_CALL share one, so a
	 * lookup by package alone can't tell them apart.
	 */
	public enum NOTIFICATION{
		NOTIFICATION_FACEBOOK("com.facebook.katana"),
		NOTIFICATION_TWITTER("com.twitter.android"),
		NOTIFICATION_INCOMING_CALL("com.android.phone"),
		NOTIFICATION_MISSED_CALL("com.android.phone"),
		NOTIFICATION_WHATSAPP("com.whatsapp"),
		NOTIFICATION_TEXT_MESSAGE("com.android.mms"),
		NOTIFICATION_SKAYPE("com.skype.rover"),
		NOTIFICATION_LINE("jp.samurai_interational.LineNow"),
		NOTIFICATION_WECHAT("com.tencent.mm"),
		NOTIFICATION_QQ("com.tencent.mobileqq");
		
		private String package_name;
		
		NOTIFICATION(String package_name){
			this.package_name = package_name;
		}

		public String getPackage_name() {
			return package_name;
		}

		/**
		 * The setter changes the enum constant itself, so the new value is seen by every user of
		 * that constant for the rest of the process.
		 */
		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}
	}
}
