/*
 * Turns a block of 16-bit audio samples into a normalised correlation curve over a fixed lag
 * window. audioDataProcessing removes a DC offset, reduces each group of multiple samples to its
 * median, and smooths the absolute values with an 80-point moving mean. It then passes the first
 * len points to Decode.biasedXcorr and stores the lags it keeps. getBetterXcorr rescales that
 * stored curve in place using the previous frequency, so it must follow audioDataProcessing and
 * run once per block. multiple and the lag bounds are static, so setSampleFreq affects every
 * instance.
 */
package com.sellarel.mcloud.background.fetalheart;

import com.sellarel.mcloud.background.abHelper.Decode;

import java.util.Arrays;

public class HrmeasureAudioDataProcessor {

	static String TAG = "MedAudioRecord";

	public static int audioFreq = 44100;
	
	// 倍数用来确定采样收集的频率
	private static int multiple = 10;
	//采样频率 44100/multiple （默认采样频率）
	private static int sampleFreq = 4410;

	//默认过滤开始点
	public static int startPoint = 30 * multiple * 3;
	//默认过滤结束点
	public static int endPoint = 8820;

	//默认进行FFT的数据长度（4096*2^2）
	private static int len = 4096*4;
	
	// 均值计算时采样点之间的偏移量
	private static final int offsetNum = 80;
	
	/**
	 * Equals 176400 samples. Only inputs of exactly this length reuse the preallocated pools
	 * below; inputs of any other length get new arrays on each call.
	 */
	private static final int POOL_SIZE = audioFreq * 4;

	// 用于原始数据预处理的数组
	private double[] processingPool = new double[POOL_SIZE / multiple];
	// 处理后用来用来存放数据的数据，减小性能开销
	private double[] processedPool = new double[POOL_SIZE / multiple
			- offsetNum];
	// 用来进行均值计算时数据存放备份的数据
	private double[] preprocessPool = new double[POOL_SIZE];
	// 用于FFT计算的数组
	private double[] fftPool = new double[(POOL_SIZE / multiple - offsetNum) * 2];
	// 用来保存结果的数据列
	private double[] resultPool = new double[endPoint - startPoint];

	/**
	 * Twice len long: only the first len entries are filled, and the second half stays zero.
	 */
	private double[] audioDouble = new double[len * 2];

	// 用于优化Xcorr函数
	private double[] xcorrArray;
	/**
	 * N for the rescaling, set to len (16384) by biasedXcorr.
	 */
	private int xcorrNum;
	/**
	 * Kept in the range 0 to 1, and left at its previous value when lastFreq is 0.
	 */
	private double controlArg;

	@Override
	protected void finalize() throws Throwable {
		processingPool=null;
		processedPool=null;
		preprocessPool=null;
		fftPool=null;
		resultPool=null;
		audioDouble=null;
		super.finalize();
	}

	/**
	 * A null input keeps the previous curve. A non-null input is modified in place by
	 * preliminaryHanding.
	 */
	public void audioDataProcessing(short[] audioShort) {

		if (audioShort != null) {
			xcorrArray = biasedXcorr(preliminaryHanding(audioShort));
		}
	}

	/**
	 * Multiplies the value at lag startPoint+i by N/(N − controlArg·lag). For example, lag 900
	 * with N 16384 and controlArg 1 gives ×1.058, and controlArg 0 leaves the value unchanged. The
	 * array returned is resultPool itself, so a second call compounds the scaling. xcorrArray
	 * stays null until audioDataProcessing has received a non-null block.
	 */
	public double[] getBetterXcorr(double lastFreq) {

		// 设置控制参数
		setControlArg(lastFreq);

		// 优化自相关数组
		for (int i = 0; i < xcorrArray.length; i++) {
			xcorrArray[i] = xcorrArray[i] * xcorrNum
					/ (xcorrNum - controlArg * (startPoint + i));
		}
		return xcorrArray;
	}

	public void setSampleFreq(int sampleFreq) {

		// Uses integer division, so 4000 gives multiple 11 and getSampleFreq then reports 4009.
		// startPoint and the pool sizes keep the values computed at class load.
		multiple = audioFreq / sampleFreq;
		this.sampleFreq = sampleFreq;
	}

	/**
	 * 获取这个对象所用到的采样频率和每秒的取点数
	 */
	public int getSampleFreq() {

		sampleFreq = audioFreq / multiple;
		return sampleFreq;
	}

	public int getXcorrNum() {

		return xcorrNum;
	}

	/**
	 * 原始数据的平均计算
	 */
	private double[] preliminaryHanding(short[] audioShort) {

		double[] indexHeart;
		// The reduced curve has length/multiple − 80 points and must hold at least len (16384) for
		// biasedXcorr; for example, 176400 samples give 17560.
		if (audioShort.length == POOL_SIZE) {
			indexHeart = processingPool;
		} else {
			indexHeart = new double[audioShort.length / multiple];
		}
		double[] gsCurve;
		if (audioShort.length == POOL_SIZE) {
			gsCurve = processedPool;
		} else {
			gsCurve = new double[audioShort.length / multiple - offsetNum];
		}
		double[] tempshort;
		if (audioShort.length == POOL_SIZE) {
			tempshort = preprocessPool;
		} else {
			tempshort = new double[audioShort.length];
		}
		for (int i = 0; i < audioShort.length; i++) {
			tempshort[i] = audioShort[i];
		}
		// The DC offset is the mean of the middle 40–60% of the sorted samples, so extremes at
		// either end don't move it. For example, 176400 samples average indices 70560 to 105839,
		// which is 35280 values.
		int lowIndex = (int) (tempshort.length * 0.4);
		int highIndex = (int) (tempshort.length * 0.6);
		Arrays.sort(tempshort, 0, tempshort.length);
		double sum = 0;
		for (int i = lowIndex; i < highIndex; i++) {
			sum += tempshort[i];
		}
		double dcOffset = sum / (highIndex - lowIndex);
		for (int i = 0; i < audioShort.length; i++) {
			audioShort[i] = (short) (audioShort[i] - dcOffset);
		}

		for (int i = 0; i < audioShort.length / multiple; i++) {
			// Sorting each block in place puts its median at a known position.
			Arrays.sort(audioShort, i * multiple, i * multiple + multiple);
		}

		// An even multiple takes the mean of the two middle values (positions 4 and 5 for 10); an
		// odd multiple takes the middle one.
		if (multiple % 2 == 0) {
			int p1 = multiple / 2 - 1;
			int p2 = multiple / 2;
			for (int i = 0; i < audioShort.length / multiple; i++) {
				indexHeart[i] = (audioShort[i * multiple + p1] + audioShort[i
						* multiple + p2]) / 2;
			}
		} else {
			int p0 = multiple / 2;
			for (int i = 0; i < audioShort.length / multiple; i++) {
				indexHeart[i] = audioShort[i * multiple + p0];
			}
		}


		// Each result equals the mean of |x[i..i+79]|. Writing in place is safe because only
		// indexes ≥ i are read, and index i is read before it is written. The last 80 unsmoothed
		// entries are left out by the copy.
		for (int i = 0; i < indexHeart.length - offsetNum; i++) {
			double sumofdiff = 0;
			for (int j = 0; j < offsetNum; j++) {
				sumofdiff += Math.abs(indexHeart[i + j])
						- Math.abs(indexHeart[i]);
			}
			indexHeart[i] = sumofdiff / offsetNum + Math.abs(indexHeart[i]);
		}

		System.arraycopy(indexHeart, 0, gsCurve, 0, gsCurve.length);
		return gsCurve;
	}

	/**
	 * 有偏自相关计算
	 */
	private double[] biasedXcorr(double[] data) {

		double[] xcorr;
		// True unless startPoint or endPoint change after construction.
		if (endPoint - startPoint == this.resultPool.length) {
			xcorr = this.resultPool;
		} else {
			xcorr = new double[endPoint - startPoint];
		}
		xcorrNum = len;

		// *************************************开始自相关计算**************************************//
		Arrays.fill(audioDouble, 0);

		for (int i = 0; i < len; i++) {

			audioDouble[i] = data[i];
		}
		double[] result;
		// 进行自相关计算(输入参数：有偏计算)
		result = Decode.biasedXcorr(audioDouble, audioDouble);

		// 取目标部分数值
		System.arraycopy(result, startPoint, xcorr, 0, xcorr.length);

		// Keeps lags startPoint to endPoint−1 (900 to 8819). They are divided by audioDouble[0],
		// the first envelope value, only when it is positive; otherwise the curve is returned
		// unscaled.
		if (audioDouble[0] > 0) {

			double temp = audioDouble[0];

			// 归一化
			for (int i = 0; i < xcorr.length; i++) {
				xcorr[i] = xcorr[i] / temp;
			}
			return xcorr;
		} else {
			System.out.println("归一化失败");
		}

		return xcorr;
	}

	/**
	 * 设置一个控制旋转范围的参数
	 */
	private void setControlArg(double lastFreq) {

		int xxNum = xcorrNum;

		// With xcorrNum 16384 and lastFreq 100, the formula gives about 0.30. At 60 or below, the
		// argument is 1. Any result is clamped to the range 0 to 1.
		if (lastFreq != 0) {
			if (lastFreq > 60) {

				controlArg = (0.85 * xxNum * lastFreq
						* (xxNum * lastFreq - 264600) + (xxNum * lastFreq)
						* (529200 - xxNum * lastFreq))
						/ (xxNum * 42.0 * 4410 * lastFreq + 2.1003948000000004E10);
			} else {
				controlArg = 1;
			}

			if (controlArg > 1) {
				controlArg = 1;
			} else if (controlArg < 0) {
				controlArg = 0;
			}

			System.out.println("控制参数： " + controlArg);
		}
	}
}
