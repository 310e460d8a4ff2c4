package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.sellarel.mcloud.background.idcard.IDInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads ID cards through a CVR-100B reader on classic Bluetooth, with the reader's frames
 * AA AA AA 96 69, LEN (2 bytes: what follows), then the command (2 bytes) and check to the reader,
 * or SW1 SW2 SW3 and data from it; the check is the xor of LEN to the last data byte. Results go
 * to the handler: what 1 = connect (arg1 0 with the address, -2 no paired reader, -3 failed),
 * what 2 = read (arg1 0 with an IDInfo, -1 no card, -5 not an ID card, -99 read failed).
 */
public class IDCReader {
	private static final byte[] FIND = { 0x20, 0x01 }, SELECT = { 0x20, 0x02 }, READ = { 0x30, 0x01 };
	private final Handler mHandler;
	private final HandlerThread mThread = new HandlerThread("IDCReader");
	private final Handler mWorker;
	private BluetoothSocket mSocket;

	/** Connecting and reading run one after another on the reader's own thread. */
	public IDCReader(Context context, Handler handler) {
		mHandler = handler;
		mThread.start();
		mWorker = new Handler(mThread.getLooper());
	}

	/** Connects to addr, or with null to the first paired reader. */
	public void connect(final String addr) {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = addr == null ? null : adapter.getRemoteDevice(addr);
				for (BluetoothDevice bonded : adapter.getBondedDevices()) {
					if (addr == null && bonded.getName() != null && bonded.getName().startsWith("CVR-100B")) {
						device = bonded;
					}
				}
				if (device == null) {
					mHandler.obtainMessage(1, -2, 0).sendToTarget();
					return;
				}
				try {
					closeSocket();
					mSocket = device.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
					mSocket.connect();
					mHandler.obtainMessage(1, 0, 0, device.getAddress()).sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(1, -3, 0, String.valueOf(e)).sendToTarget();
				}
			}
		});
	}

	/** Finds, selects and reads the card on the reader. */
	public void read() {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (command(FIND)[2] != (byte) 0x9F) {
						Thread.sleep(500);
						mHandler.obtainMessage(2, -1, 0).sendToTarget();
					} else if (command(SELECT)[2] != (byte) 0x90) {
						mHandler.obtainMessage(2, -5, 0).sendToTarget();
					} else {
						mHandler.obtainMessage(2, 0, 0, parse(command(READ))).sendToTarget();
					}
				} catch (Exception e) {
					mHandler.obtainMessage(2, -99, 0, String.valueOf(e)).sendToTarget();
				}
			}
		});
	}

	/** Closes the link and ends the reader's thread. */
	public void disconnect() {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				closeSocket();
			}
		});
		mThread.quitSafely();
	}

	private void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSocket = null;
	}

	/** Sends a command, waits up to 3 s for the whole answer and returns SW1 SW2 SW3 and data. */
	private synchronized byte[] command(byte[] cmd) throws Exception {
		byte[] frame = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 3, cmd[0], cmd[1], 0 };
		frame[9] = (byte) (3 ^ cmd[0] ^ cmd[1]);
		mSocket.getOutputStream().write(frame);
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + 3000;
		byte[] buf = new byte[2048];
		while (in.size() < 7 || in.size() < 7 + ((in.toByteArray()[5] & 0xFF) << 8 | in.toByteArray()[6] & 0xFF)) {
			if (System.currentTimeMillis() > end) {
				throw new IOException("reader timeout");
			}
			int n = mSocket.getInputStream().available();
			if (n > 0) {
				in.write(buf, 0, mSocket.getInputStream().read(buf, 0, Math.min(n, buf.length)));
			} else {
				Thread.sleep(20);
			}
		}
		byte[] b = in.toByteArray();
		int len = (b[5] & 0xFF) << 8 | b[6] & 0xFF, chk = 0;
		for (int i = 5; i < 6 + len; i++) {
			chk ^= b[i];
		}
		if (len < 4 || (byte) chk != b[6 + len]) {
			throw new IOException("reader check error");
		}
		return Arrays.copyOfRange(b, 7, 6 + len);
	}

	/** Card data: text length, photo length (2 bytes each), then the text in UCS-2. */
	private static IDInfo parse(byte[] r) throws IOException {
		if (r[2] != (byte) 0x90 || r.length < 7 + 256) {
			throw new IOException("read failed");
		}
		String text = new String(r, 7, 256, Charset.forName("UTF-16LE"));
		IDInfo info = new IDInfo();
		info.name = text.substring(0, 15).trim();
		info.sex = text.charAt(15) == '1' ? "Male" : "Female";
		info.addr = text.substring(26, 61).trim();
		info.id = text.substring(61, 79).trim();
		return info;
	}
}
