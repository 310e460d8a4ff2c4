package com.sellarel.mcloud.background.abHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Decode {
	
	/** Bytes of each stream (by degree) not yet decoded: a frame cut off at the end of a chunk. */
	private static final Map<Integer, byte[]> mPending = new HashMap<Integer, byte[]>();
	/** State of the R-wave detector fed by ecgAnalysis. */
	private static int sBase, sLast, sCount, sPeak, sPeakAt, sWidth, sLevel = 200, sQuiet;
	
	public Decode()
	{

	}

	/**
	 * Splits the stream of one device kind (degree: 1 blood pressure, 2 body fat, else the device
	 * number) into frames AA.. AB LEN CMD STATUS DATA.. CHK 7E, where LEN counts CMD to the last
	 * data byte and CHK is 0xFF xor those bytes. A reply takes the command from the low nibble of CMD. A frame cut off
	 * at the end waits for the next call; one with a wrong check is dropped; b is not changed.
	 */
	public static synchronized Reply[] decode( byte[] b , int len , int degree ) {
		byte[] old = mPending.get(degree);
		byte[] buf = old == null ? Arrays.copyOf(b, len) : Arrays.copyOf(old, old.length + len);
		System.arraycopy(b, 0, buf, buf.length - len, len);
		List<Reply> replies = new ArrayList<Reply>();
		int rest = Math.max(0, buf.length - 256);
		for (int i = 1; i < buf.length; i++) {
			if (buf[i] != (byte) 0xAB || buf[i - 1] != (byte) 0xAA) {
				continue;
			}
			if (i + 2 >= buf.length || i + 2 + (buf[i + 1] & 0xFF) >= buf.length) {
				rest = i - 1;
				break;
			}
			int n = buf[i + 1] & 0xFF, chk = 0xFF;
			for (int k = 0; k < n; k++) {
				chk ^= buf[i + 2 + k] & 0xFF;
			}
			if (n > 0 && chk == (buf[i + 2 + n] & 0xFF)) {
				Reply r = new Reply();
				r.command = buf[i + 2] & 0x0F;
				r.status = n > 1 ? buf[i + 3] & 0xFF : 0;
				r.detail = Arrays.copyOfRange(buf, i + 2 + Math.min(n, 2), i + 2 + n);
				replies.add(r);
			}
			i += 2 + n;
			rest = i + 1;
		}
		mPending.put(degree, Arrays.copyOfRange(buf, Math.min(rest, buf.length), buf.length));
		return replies.toArray(new Reply[0]);
	}

	/**
	 * Feeds one ECG sample (250 Hz) to the R-wave detector; interval != 0 starts it afresh. The
	 * baseline is followed by a running mean, a wave counts from the moment it rises above half
	 * of the recent peak level until it falls below a quarter of it.
	 */
	public static synchronized EcgReply ecgAnalysis( int index, int interval ) {
		EcgReply re = new EcgReply();
		if (interval != 0) {
			sBase = index;
			sCount = sPeak = sWidth = sQuiet = 0;
			sLevel = 200;
			return re;
		}
		sBase += (index - sBase) / 32;
		int f = index - sBase;
		re.fdatum = f;
		sCount++;
		if (sWidth > 0) {
			sWidth++;
			if (f > sPeak) {
				sPeak = f;
				sPeakAt = sCount;
			}
			if (f < sLevel / 4) {
				re.delay = Math.max(1, sCount - sPeakAt);
				re.rWidth = Math.min(3, sWidth / 8);
				sLevel = (sLevel * 3 + sPeak) / 4;
				sWidth = 0;
				sQuiet = 50;
			}
		} else if (sQuiet > 0) {
			sQuiet--;
		} else if (f > sLevel / 2 && f > sLast) {
			sWidth = 1;
			sPeak = f;
			sPeakAt = sCount;
		}
		sLast = f;
		return re;
	}

	/**
	 * Biased cross-correlation r[k] = sum(a[n + k] * b[n]) / a.length for k = 0 .. a.length - 1.
	 * As the library did, r is also left in tmpcycl, so tmpcycl[0] holds the lag-0 energy that
	 * callers normalise by.
	 */
	public static double[] biasedXcorr(double[]tmpcycl,double[]presyn) {
		int na = tmpcycl.length, nb = Math.min(presyn.length, na);
		while (na > 0 && tmpcycl[na - 1] == 0) {
			na--;
		}
		while (nb > 0 && presyn[nb - 1] == 0) {
			nb--;
		}
		double[] r = new double[tmpcycl.length];
		for (int k = 0; k < na; k++) {
			double sum = 0;
			for (int n = 0, end = Math.min(nb, na - k); n < end; n++) {
				sum += tmpcycl[n + k] * presyn[n];
			}
			r[k] = sum / r.length;
		}
		System.arraycopy(r, 0, tmpcycl, 0, r.length);
		return r;
	}
}
