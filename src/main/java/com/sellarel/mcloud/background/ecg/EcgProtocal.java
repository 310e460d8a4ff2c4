package com.sellarel.mcloud.background.ecg;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wire format of the Holter recorder, both ways: AA x7, AB, LEN (2 bytes, big-endian), CMD, BODY..,
 * CHK, 7E. LEN counts CMD and BODY, CHK is 0xFF xor those bytes. A request's body is its params;
 * a reply's body is STATUS then the data (status 0: data follows; else an acknowledgement or an
 * error code). A reply answers the request with the same CMD; the recorder may send others between.
 */
public class EcgProtocal implements IProtocal {
	private byte[] mPending = new byte[0];

	@Override
	public byte[] pack(Request req) {
		int n = 1 + (req.params == null ? 0 : req.params.length);
		byte[] frame = new byte[n + 12];
		Arrays.fill(frame, 0, 7, (byte) 0xAA);
		frame[7] = (byte) 0xAB;
		frame[8] = (byte) (n >> 8);
		frame[9] = (byte) n;
		frame[10] = (byte) req.command;
		if (req.params != null) {
			System.arraycopy(req.params, 0, frame, 11, req.params.length);
		}
		int chk = 0xFF;
		for (int i = 10; i < 10 + n; i++) {
			chk ^= frame[i];
		}
		frame[10 + n] = (byte) chk;
		frame[11 + n] = 0x7E;
		return frame;
	}

	/**
	 * Takes the frames whole in what has arrived; a frame cut off waits for the next chunk, one
	 * with a wrong check is dropped.
	 */
	@Override
	public Reply[] unpack(int command, byte[] data) {
		byte[] buf = Arrays.copyOf(mPending, mPending.length + data.length);
		System.arraycopy(data, 0, buf, mPending.length, data.length);
		List<Reply> replies = new ArrayList<Reply>();
		int rest = Math.max(0, buf.length - 64);
		for (int i = 1; i < buf.length; i++) {
			if (buf[i] != (byte) 0xAB || buf[i - 1] != (byte) 0xAA) {
				continue;
			}
			int n = i + 2 < buf.length ? (buf[i + 1] & 0xFF) << 8 | buf[i + 2] & 0xFF : Integer.MAX_VALUE;
			if (n > buf.length - i - 4) {
				rest = i - 1;
				break;
			}
			int chk = 0xFF;
			for (int k = i + 3; k < i + 3 + n; k++) {
				chk ^= buf[k] & 0xFF;
			}
			if (n > 1 && chk == (buf[i + 3 + n] & 0xFF)) {
				Reply r = new Reply();
				r.command = buf[i + 3] & 0xFF;
				r.status = buf[i + 4] & 0xFF;
				r.detail = Arrays.copyOfRange(buf, i + 5, i + 3 + n);
				replies.add(r);
			}
			i += 3 + n;
			rest = i + 1;
		}
		mPending = Arrays.copyOfRange(buf, Math.min(rest, buf.length), buf.length);
		return replies.isEmpty() ? null : replies.toArray(new Reply[0]);
	}

	@Override
	public boolean isValid(int command, int replyCommand) {
		return command == replyCommand;
	}

	/** A reply to another command wakes the sender, which then waits on instead of resending. */
	@Override
	public boolean isIgnore(int command, int replyCommand) {
		return replyCommand != -1 && replyCommand != command;
	}

	@Override
	public int getExpiration(int command) {
		return 3000;
	}
}
