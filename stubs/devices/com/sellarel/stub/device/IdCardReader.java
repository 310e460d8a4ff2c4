package com.sellarel.stub.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in for the ID-card reader (classic Bluetooth, "CVR-100B"; pairs when the app asks). It
 * reads the card it is given (or finds none), in its own frames: AA AA AA 96 69, LEN (2 bytes),
 * the command (2 bytes) or SW1 SW2 SW3 and data, and a check xor-ing LEN to the last data byte.
 */
public class IdCardReader extends Device {
	public boolean card = true, idCard = true;
	public String name = "张三", id = "110101199001011234", addr = "北京市东城区东华门街道1号";
	public boolean male = true;
	private byte[] heard = new byte[0];

	IdCardReader() {
		super("CVR-100B", "00:11:22:33:44:03", Kind.CLASSIC);
	}

	@Override
	synchronized void hear(byte[] bytes) {
		heard = Arrays.copyOf(heard, heard.length + bytes.length);
		System.arraycopy(bytes, 0, heard, heard.length - bytes.length, bytes.length);
		while (heard.length >= 7 && heard.length >= 7 + ((heard[5] & 0xFF) << 8 | heard[6] & 0xFF)) {
			onCommand((heard[7] & 0xFF) << 8 | heard[8] & 0xFF, null);
			heard = Arrays.copyOfRange(heard, 7 + ((heard[5] & 0xFF) << 8 | heard[6] & 0xFF), heard.length);
		}
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		if (cmd == 0x2001) {
			answer(card ? 0x9F : 0x80, new byte[0]);
		} else if (cmd == 0x2002) {
			answer(idCard ? 0x90 : 0x81, new byte[0]);
		} else if (cmd == 0x3001) {
			String text = pad(name, 15) + (male ? "1" : "2") + "01" + "19900101" + pad(addr, 35) + pad(id, 18)
					+ pad("北京市公安局", 15) + "2010010120300101" + pad("", 18);
			byte[] t = text.getBytes(Charset.forName("UTF-16LE"));
			byte[] body = Arrays.copyOf(new byte[] { 1, 0, 0, 0 }, 4 + t.length);
			System.arraycopy(t, 0, body, 4, t.length);
			answer(0x90, body);
		}
	}

	private static String pad(String s, int n) {
		return String.format("%-" + n + "s", s);
	}

	private void answer(int sw3, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 3 + data.length + 1, chk = (len >> 8) ^ len & 0xFF ^ sw3;
		out.write(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, (byte) (len >> 8), (byte) len, 0, 0,
				(byte) sw3 }, 0, 10);
		out.write(data, 0, data.length);
		for (byte b : data) {
			chk ^= b;
		}
		out.write(chk);
		send(out.toByteArray());
	}
}
