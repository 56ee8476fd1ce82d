package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the AuraBulb lamp, a Bluetooth device, in the Robolectric host. It is a remote
 * device named "AuraBulb" that answers a discovery with the system broadcasts, and once switched
 * on it speaks the serial frames over Robolectric's Bluetooth socket from a thread of its own:
 * prefix 0x01, escaped body, suffix 0x02; the body is length (low, high), code, payload,
 * checksum (low, high), and 0x01..0x03 are sent as 0x03 then 0x04..0x06. It keeps the alarm and
 * the brightness level that the app sets, answers the alarm and level queries from them, acks
 * every other command, and records each command received for a run to read.
 */
public class Bulb {

	public static final String NAME = "AuraBulb";
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	static final int CHECK = 0x04;
	static final int LEVEL_SET = 0x32;
	static final int LEVEL_GET = 0x31;
	static final int ALARM_GET = 0x42;
	static final int ALARM_SET = 0x43;
	static final int ACCEPT = 0x55;

	/** One command as the bulb read it. */
	public static class Command {
		public final int code;
		public final byte[] payload;

		Command(int code, byte[] payload) {
			this.code = code;
			this.payload = payload;
		}
	}

	public final BluetoothDevice device;
	private final List<Command> received = new ArrayList<Command>();
	private byte[] alarm = { 7, 30, 1, 0 };
	private int level = 0x3f;
	private Thread link;

	public Bulb(String address) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(NAME);
	}

	/** Makes the bulb one of the phone's paired (bonded) devices. */
	public void pair() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/**
	 * Plays the system's part of a discovery that the app has started: the bulb is found, and the
	 * discovery ends. Returns false, sending nothing, when no discovery is running.
	 */
	public boolean answerDiscovery() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isDiscovering()) {
			return false;
		}
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		adapter.cancelDiscovery();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Starts the bulb's serial side; the app may connect from then on. */
	public synchronized void switchOn() throws IOException {
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		final InputStream in = shadowOf(socket).getOutputStreamSink();
		final OutputStream out = shadowOf(socket).getInputStreamFeeder();
		link = new Thread("AuraBulb link") {
			@Override
			public void run() {
				serve(in, out);
			}
		};
		link.setDaemon(true);
		link.start();
	}

	public synchronized void switchOff() {
		if (link != null) {
			link.interrupt();
			link = null;
		}
	}

	/**
	 * Waits up to ten seconds for at least n commands with this code, and returns the payloads of
	 * all of them in the order received.
	 */
	public List<byte[]> awaitPayloads(int code, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (received) {
			while (true) {
				List<byte[]> payloads = new ArrayList<byte[]>();
				for (Command command : received) {
					if (command.code == code) {
						payloads.add(command.payload);
					}
				}
				long left = end - System.currentTimeMillis();
				if (payloads.size() >= n || left <= 0) {
					return payloads;
				}
				received.wait(left);
			}
		}
	}

	public List<Command> received() {
		synchronized (received) {
			return new ArrayList<Command>(received);
		}
	}

	private void serve(InputStream in, OutputStream out) {
		ByteArrayOutputStream body = null;
		boolean escaped = false;
		while (!Thread.currentThread().isInterrupted()) {
			int value;
			try {
				value = in.read();
			} catch (IOException e) {
				// The pipe names the last app thread that wrote; once that thread has ended the
				// pipe reports it until another thread writes. The link itself is still up.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				pause();
				continue;
			}
			if (value < 0) {
				return;
			}
			if (value == 0x01) {
				body = new ByteArrayOutputStream();
				escaped = false;
			} else if (body == null) {
				continue;
			} else if (value == 0x02) {
				byte[] frame = body.toByteArray();
				body = null;
				if (!escaped) {
					handle(frame, out);
				}
			} else if (escaped) {
				escaped = false;
				body.write(value - 0x03);
			} else if (value == 0x03) {
				escaped = true;
			} else {
				body.write(value);
			}
		}
	}

	private void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handle(byte[] frame, OutputStream out) {
		if (frame.length < 5) {
			return;
		}
		int length = (frame[0] & 0xff) | (frame[1] & 0xff) << 8;
		int sum = 0;
		for (int i = 0; i < frame.length - 2; i++) {
			sum += frame[i] & 0xff;
		}
		int checksum = (frame[frame.length - 2] & 0xff) | (frame[frame.length - 1] & 0xff) << 8;
		if (length != frame.length - 2 || checksum != (sum & 0xffff)) {
			return;
		}
		int code = frame[2] & 0xff;
		byte[] payload = new byte[frame.length - 5];
		System.arraycopy(frame, 3, payload, 0, payload.length);

		byte[] data = new byte[0];
		synchronized (this) {
			if (code == ALARM_SET && payload.length == 4) {
				alarm = payload.clone();
			} else if (code == LEVEL_SET && payload.length == 1) {
				level = payload[0] & 0xff;
			} else if (code == ALARM_GET) {
				data = alarm.clone();
			} else if (code == LEVEL_GET) {
				data = new byte[] { (byte) level };
			}
		}
		synchronized (received) {
			received.add(new Command(code, payload));
			received.notifyAll();
		}
		try {
			out.write(answer(code, data));
			out.flush();
		} catch (IOException e) {
			// The app's reader is gone; the answer is lost as it would be over the air.
		}
	}

	private static byte[] answer(int code, byte[] data) {
		int length = data.length + 5;
		byte[] body = new byte[length + 2];
		body[0] = (byte) length;
		body[1] = (byte) (length >> 8);
		body[2] = CHECK;
		body[3] = (byte) code;
		body[4] = (byte) ACCEPT;
		System.arraycopy(data, 0, body, 5, data.length);
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += body[i] & 0xff;
		}
		body[length] = (byte) sum;
		body[length + 1] = (byte) (sum >> 8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x01);
		for (byte b : body) {
			int value = b & 0xff;
			if (value >= 0x01 && value <= 0x03) {
				frame.write(0x03);
				frame.write(value + 0x03);
			} else {
				frame.write(value);
			}
		}
		frame.write(0x02);
		return frame.toByteArray();
	}
}
