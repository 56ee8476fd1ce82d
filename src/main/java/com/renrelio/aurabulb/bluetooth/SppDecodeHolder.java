package com.renrelio.aurabulb.bluetooth;

import android.content.Intent;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Builds the frames sent to the bulb and reads the bulb's answers.
 * <p>
 * A frame is PACK_PREFIX, the escaped body, PACK_SUFFIX. The body is length (low, high), the
 * command code, the payload, checksum (low, high). length counts the bytes after the two length
 * bytes; the checksum is the sum of the unsigned bytes before it. 0x01, 0x02 and 0x03 in the body
 * go out as 0x03 followed by PACK_REPLACE_A, B or C. An answer's payload is the code of the
 * command it answers, PACK_ACCEPT or PACK_ERROR, then the data, under SPP_COMMAND_CHECK.
 */
public class SppDecodeHolder {

	public static final String TAG = "octopus.SppDecodeHolder";

	/**
	 * The unescaped bytes of the frame being read; null between frames. Frames may be split
	 * across reads, so this outlives one decodeData call.
	 */
	private static ByteArrayOutputStream frame;
	private static boolean escaped;

	public static byte[] encodeCmd(SppProc.CMD_TYPE type, byte[] payload) {
		int payloadLength = payload == null ? 0 : payload.length;
		int length = payloadLength + 3;
		byte[] body = new byte[length + 2];
		body[0] = (byte) (length & 0xff);
		body[1] = (byte) ((length >> 8) & 0xff);
		body[2] = (byte) type.value();
		if (payload != null) {
			System.arraycopy(payload, 0, body, 3, payloadLength);
		}
		int checksum = checksum(body, length);
		body[length] = (byte) (checksum & 0xff);
		body[length + 1] = (byte) ((checksum >> 8) & 0xff);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SppProc.PACK_PREFIX);
		for (byte b : body) {
			int value = b & 0xff;
			if (value == SppProc.PACK_PREFIX || value == SppProc.PACK_SUFFIX || value == SppProc.PACK_REPLACE_PREFIX) {
				out.write(SppProc.PACK_REPLACE_PREFIX);
				out.write(value - SppProc.PACK_PREFIX + SppProc.PACK_REPLACE_A);
			} else {
				out.write(value);
			}
		}
		out.write(SppProc.PACK_SUFFIX);
		return out.toByteArray();
	}

	/**
	 * Reads the first count bytes of buffer, which the caller reuses for every read.
	 */
	public static synchronized void decodeData(byte[] buffer, int count) {
		for (int i = 0; i < count; i++) {
			int value = buffer[i] & 0xff;
			if (value == SppProc.PACK_PREFIX) {
				frame = new ByteArrayOutputStream();
				escaped = false;
			} else if (frame == null) {
				continue;
			} else if (value == SppProc.PACK_SUFFIX) {
				byte[] body = frame.toByteArray();
				frame = null;
				if (!escaped) {
					handleBody(body);
				}
			} else if (escaped) {
				escaped = false;
				if (value < SppProc.PACK_REPLACE_A || value > SppProc.PACK_REPLACE_C) {
					DLog.i(TAG, "bad escape, frame dropped");
					frame = null;
				} else {
					frame.write(value - SppProc.PACK_REPLACE_A + SppProc.PACK_PREFIX);
				}
			} else if (value == SppProc.PACK_REPLACE_PREFIX) {
				escaped = true;
			} else {
				frame.write(value);
			}
		}
	}

	private static void handleBody(byte[] body) {
		DLog.i(TAG, "收到数据 : " + StringUtils.getHex(body));
		if (body.length < 7) {
			return;
		}
		int length = (body[0] & 0xff) | ((body[1] & 0xff) << 8);
		int checksum = (body[body.length - 2] & 0xff) | ((body[body.length - 1] & 0xff) << 8);
		if (length != body.length - 2 || checksum != checksum(body, length)) {
			DLog.i(TAG, "length or checksum wrong, frame dropped");
			return;
		}
		if ((body[2] & 0xff) != SppProc.CMD_TYPE.SPP_COMMAND_CHECK.value() || (body[4] & 0xff) == SppProc.PACK_ERROR) {
			return;
		}
		int code = body[3] & 0xff;
		byte[] data = Arrays.copyOfRange(body, 5, length);
		if (code == SppProc.CMD_TYPE.SPP_GET_ALARM_TIME_SCENE.value()) {
			Intent intent = new Intent(Constant.ACTION_ALARMACTIVITY_DATA_COME);
			intent.putExtra(Constant.EXTRA_ALARMACTIVITY_DATA_COME, data);
			AuroBulbApplication.getInstance().sendBroadcast(intent);
		} else if (code == SppProc.CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL.value() && data.length > 0) {
			Intent intent = new Intent(Constant.ACTION_LIGHT_ACTIVITY_LEVEL);
			intent.putExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, data[0] & 0xff);
			AuroBulbApplication.getInstance().sendBroadcast(intent);
		}
	}

	private static int checksum(byte[] body, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += body[i] & 0xff;
		}
		return sum & 0xffff;
	}
}
