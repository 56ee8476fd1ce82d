/*
 * Builds the byte frames sent to the connected device over the serial link. Each method picks a
 * command type from SppProc.CMD_TYPE and passes it with a payload to SppDecodeHolder.encodeCmd,
 * which does the framing. No state is kept between calls. Most methods pass the caller's payload
 * through unchanged, the query methods pass null, and getAnimationCmd, getTemSwitcherCmd and
 * getTimeSetCmd build their payload here from arguments or the clock.
 */
package com.renrelio.aurabulb.bluetooth;

import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.StringUtils;

import java.util.Calendar;

public class CmdManager {

	public static final String TAG = "octopus.CmdManager";
	
	/**
	 * The payload comes from the mode constant itself, so a new mode needs its own cmd_data to
	 * produce a command.
	 */
	public static byte[] getLightCmd(SppProc.LIGHT_MODE mode) {
		byte[] cmd_data = mode.getCmd_data();
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_MODE, cmd_data);
		return data;
	}
	
	/**
	 * The payload bytes go to encodeCmd as given. Their length and layout are not checked here,
	 * and the same holds for the other pass-through builders below.
	 */
	public static byte[] getColorCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_RGB, cmd_data);
		return data;
	}
	
	public static byte[] getSetBoxColorCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_COLOR, cmd_data);
		return data;
	}
	
	public static byte[] getSetSleepTimeCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SLEEP_TIME, cmd_data);
		return data;
	}
	
	public static byte[] getSetSleepSceneCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SLEEP_SCENE, cmd_data);
		return data;
	}
	
	public static byte[] getSetAlarmTimeSceneCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, cmd_data);
		return data;
	}
	
	/**
	 * 
	 * @param colors
	 * @param level
	 * @param delay_time 每帧延迟时间 单位ms
	 * @return
	 */
	public static byte[] getAnimationCmd(byte[] colors, int level, long delay_time) {
		// Payload layout is four fixed bytes, then level, then delay, then the frame's 50 bytes
		// colors[0..49] in bytes 6 to 55. A colors array shorter than 50 bytes throws
		// ArrayIndexOutOfBoundsException.
		byte[] cmd_data = new byte[56];
		cmd_data[0] = 0;
		cmd_data[1] = 10;
		cmd_data[2] = 10;
		cmd_data[3] = 4;
		// Only the low 8 bits of level are kept, so 256 goes out as 0 and 300 as 44.
		cmd_data[4] = (byte) (level  & 0xFF);
		// Division binds tighter than the mask, so the delay is sent in units of 100 ms and
		// truncated: 250 ms becomes 2, 99 ms becomes 0, and 25600 ms wraps to 0.
		cmd_data[5] = (byte) (delay_time / 100 & 0xFF);
		for (int i = 6; i < 56; i++) {
			cmd_data[i] = colors[i - 6];
		}
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_MUL_BOX_COLOR, cmd_data);
		return data;
	}
	
	public static byte[] getSetLightLevelCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, cmd_data);
		return data;
	}
	
	/**
	 * The single payload byte is 0 when isC is true and 1 when it is false. The finished frame is
	 * logged in hex.
	 */
	public static byte[] getTemSwitcherCmd(boolean isC) {
		byte[] cmd_data = new byte[1];
		if (isC) {
			cmd_data[0] = 0;
		} else {
			cmd_data[0] = 1;
		}
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_TEM, cmd_data);
		DLog.i(TAG, StringUtils.getHex(data));
		return data;
	}
	
	public static byte[] getNotificationCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_ANDROID_ANCS, cmd_data);
		return data;
	}
	
	public static byte[] getOnAndOffCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_TURN_ON_OFF, cmd_data);
		return data;
	}
	
	public static byte[] getSetColorCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_COLOR_ADJUST, cmd_data);
		return data;
	}
	
	public static byte[] getSetColorModeCmd(byte[] cmd_data) {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_SET_MODE, cmd_data);
		return data;
	}
	
	public static byte[] getTimeSetCmd() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// The year is sent as two bytes: its century part (year / 100) and its last two digits
		// (year % 100). In the payload the two-digit part comes first.
		int year_start = year / 100;
		int year_end = year % 100;
		// Calendar.MONTH is zero-based, so 1 is added: January goes out as 1. DAY_OF_WEEK runs from
		// 1 (Sunday) to 7.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY gives 0 to 23, so the device receives 24-hour time. All fields come from the
		// default time zone and locale of the phone.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		DLog.i(TAG, "hour : " + hour + " , minute : " + minute + " , second : " + second);
		// Payload order is two-digit year, century, month (1 to 12), day of month, hour, minute,
		// second, day of week.
		byte[] cmd_data = { (byte) (year_end & 0xFF), (byte) (year_start & 0xFF), (byte) (month & 0xFF), (byte) (day_of_month & 0xFF),
				(byte) (hour & 0xFF), (byte) (minute & 0xFF), (byte) (second & 0xFF), (byte) (day_of_week & 0xFF) };
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SYSTEM_TIME, cmd_data);
		DLog.i(TAG, "发出的数据 : " + StringUtils.getHex(data));
		return data;
	}
	
	public static byte[] getAlarmInfoCmd() {
		// This query and the three below carry no payload, so null is passed to encodeCmd.
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_GET_ALARM_TIME_SCENE, null);
		return data;
	}
	
	public static byte[] getLightCurrentLevelCmd() {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL, null);
		return data;
	}
	
	public static byte[] getLightCurrentModeCmd() {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIEGHT_GET_LIGHT_MODE, null);
		return data;
	}
	
	public static byte[] getLightCurrentColorCmd() {
		byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIEGHT_GET_LIGHT_COLOR, null);
		return data;
	}
		
}
