package com.renrelio.aurabulb.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrelio.aurabulb.AppTest;
import com.renrelio.aurabulb.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The frame rules that every job's commands and answers rest on. */
public class SppDecodeHolderTest extends AppTest {

	private List<Intent> bulbBroadcasts() {
		idle();
		List<Intent> result = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (Constant.ACTION_ALARMACTIVITY_DATA_COME.equals(intent.getAction()) || Constant.ACTION_LIGHT_ACTIVITY_LEVEL.equals(intent.getAction())) {
				result.add(intent);
			}
		}
		return result;
	}

	private static void read(int... values) {
		byte[] buffer = new byte[1024];
		System.arraycopy(bytes(values), 0, buffer, 0, values.length);
		SppDecodeHolder.decodeData(buffer, values.length);
	}

	@Test
	public void encodesLengthCodePayloadAndChecksum() {
		assertArrayEquals(bytes(0x01, 0x04, 0x00, 0x32, 0x3f, 0x75, 0x00, 0x02),
				SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, bytes(0x3f)));
		assertArrayEquals(bytes(0x01, 0x03, 0x06, 0x00, 0x31, 0x34, 0x00, 0x02),
				SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL, null));
	}

	@Test
	public void escapesTheFrameBytesInPayloadAndChecksum() {
		// length 6, code 0x35, payload 01 02 03, checksum 0x41 0x00
		assertArrayEquals(bytes(0x01, 0x06, 0x00, 0x35, 0x03, 0x04, 0x03, 0x05, 0x03, 0x06, 0x41, 0x00, 0x02),
				SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_COLOR_ADJUST, bytes(0x01, 0x02, 0x03)));
		// length 4, code 0x47, payload 0xb7: checksum 0x0102, both bytes escaped
		assertArrayEquals(bytes(0x01, 0x04, 0x00, 0x47, 0xb7, 0x03, 0x05, 0x03, 0x04, 0x02),
				SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_RGB, bytes(0xb7)));
	}

	@Test
	public void answersAcrossReadsAndSeveralInOneRead() {
		// level answer: length 6, CHECK, code 0x31, ACCEPT, data 0xd2, checksum 0x162
		read(0x00, 0x01, 0x06, 0x00, 0x04);
		read(0x31, 0x55, 0xd2, 0x62, 0x03, 0x04, 0x02);
		// alarm answer: length 9, data 07 1e 03 ff (03 escaped), checksum 0x1cb, then a level answer
		read(0x01, 0x09, 0x00, 0x04, 0x42, 0x55, 0x07, 0x1e, 0x03, 0x06, 0xff, 0xcb, 0x03, 0x04, 0x02,
				0x01, 0x06, 0x00, 0x04, 0x31, 0x55, 0x10, 0xa0, 0x00, 0x02);

		List<Intent> broadcasts = bulbBroadcasts();
		assertEquals(3, broadcasts.size());
		assertEquals(0xd2, broadcasts.get(0).getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, -1));
		assertArrayEquals(bytes(0x07, 0x1e, 0x03, 0xff), broadcasts.get(1).getByteArrayExtra(Constant.EXTRA_ALARMACTIVITY_DATA_COME));
		assertEquals(0x10, broadcasts.get(2).getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, -1));
	}

	@Test
	public void dropsCorruptRefusedAndOtherFrames() {
		read(0x01, 0x06, 0x00, 0x04, 0x31, 0x55, 0xd2, 0x63, 0x03, 0x04, 0x02); // checksum off by one
		read(0x01, 0x07, 0x00, 0x04, 0x31, 0x55, 0xd2, 0x63, 0x03, 0x04, 0x02); // length one too long
		read(0x01, 0x06, 0x00, 0x04, 0x31, 0xaa, 0xd2, 0xb7, 0x03, 0x04, 0x02); // PACK_ERROR
		read(0x01, 0x06, 0x00, 0x04, 0x31, 0x55, 0x03, 0x07, 0x62, 0x03, 0x04, 0x02); // bad escape
		read(0x01, 0x06, 0x00, 0x04, 0x30, 0x55, 0xd2, 0x61, 0x03, 0x04, 0x02); // on/off ack: logged only

		assertEquals(0, bulbBroadcasts().size());
	}
}
