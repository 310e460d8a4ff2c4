/*
 * Keeps one shared estimator that turns each audio block into a rate per minute. getFreq passes
 * the block through its HrmeasureAudioDataProcessor and rescales the curve using the previous
 * result. It then takes the lag of the highest value as one period. The rounded rate becomes
 * lastXcorrFreq for the next block, or 100 when nothing was accepted. getXcorrFreq0 with findCrest
 * offers a crest-based search, and getUnbiaseXorr a plain N/(N−lag) scaling, over the same curve.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class HrmeasureGetSmoothFreq {

	private static String TAG = "MedAudioRecord";

	private static HrmeasureGetSmoothFreq hrmeasureGetSmoothFreq;

	/**
	 * Settings for findCrest: at most 10 crests, a peak above 0.3, and a rise and a fall of more
	 * than 80 steps each.
	 */
	private byte maxCrestNum = 10;
	private boolean isbiased = true;
	private double threadhold = 0.3;
	private int lengthcrest = 80;

	private HrmeasureAudioDataProcessor hrmeasureAudioDataProcessor = new HrmeasureAudioDataProcessor();

	/**
	 * Copied once at construction (4410, 900 and 8820 by default); later changes in the processor
	 * do not reach these fields.
	 */
	private int sampleFreq = hrmeasureAudioDataProcessor.getSampleFreq();
	private int leftBoundary = hrmeasureAudioDataProcessor.startPoint;
	private int rightBoundary = hrmeasureAudioDataProcessor.endPoint;

	// 上一次计算得到的频率
	private double lastXcorrFreq = 100;

	private HrmeasureGetSmoothFreq() {
		super();
	}

	/**
	 * Creation is lazy and synchronized, but getFreq is not synchronized, while every caller
	 * shares the one processor and its arrays.
	 */
	public static synchronized HrmeasureGetSmoothFreq getInstance() {
		if (hrmeasureGetSmoothFreq == null) {
			hrmeasureGetSmoothFreq = new HrmeasureGetSmoothFreq();
		}
		return hrmeasureGetSmoothFreq;
	}

	@Override
	protected void finalize() throws Throwable {
		hrmeasureAudioDataProcessor=null;
		super.finalize();
	}
	
	
	public double getFreq(short[] audioShort) {

		//需要处理的结果
		double resultFreq = 0;

		// Locale.US makes the decimal separator '.', which Double.valueOf can parse; for example,
		// 120.04 becomes 120.0.
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

		hrmeasureAudioDataProcessor.audioDataProcessing(audioShort);
		// 使用分析函数分析
		resultFreq = getXcorrFreq(hrmeasureAudioDataProcessor
				.getBetterXcorr(lastXcorrFreq));

		// 0 means the peak was rejected. Resetting to 100 makes the next control argument about
		// 0.30.
		if (resultFreq != 0) {
			resultFreq = Double.valueOf(df.format(resultFreq));
			// 将本次的计算结果赋值给lastXcorrFreq
			lastXcorrFreq = resultFreq;			
		}else{
			lastXcorrFreq=100;
		}
		
		System.out.println("经过优化的频率" + resultFreq);

		return resultFreq;
	}

	/**
	 * 取最大峰值作为心跳
	 */
	private double getXcorrFreq(double[] arr) {

		// 所需要找的最大值
		double max = 0;
		// 最大值时的位置
		int index = 0000;

		// max starts at 0, so a curve with no positive value leaves index 0 and max 0, which is
		// then rejected.
		for (int i = 0; i < arr.length; i++) {

			if (max < arr[i]) {
				max = arr[i];
				index = i;
			}
		}

		
		// The lag is index + 900. For example, index 1305 gives lag 2205, and 60·4410/2205 =
		// 120.0.
		double freq = 60.0 * sampleFreq / (index + leftBoundary);
	
		Log.e(TAG,"峰点"+(index+leftBoundary)+"/"+max);
		
		// Rejects peaks below 0.68 and lags under 1100, which correspond to rates above about
		// 240.5. The largest lag, 8819, gives about 30.0.
		if(max<0.68||(index+leftBoundary)<1100){
			freq=0;
		}
		
		return freq;
	}

	private double getXcorrFreq0(double[] arr) {
		int cnt = 0;// 用来计算峰点个数
		int[] crest = new int[maxCrestNum];// 用来保存峰点位置
		int temp = 0;
		int len = rightBoundary - leftBoundary;// 定义范围
		
		System.out.println("是否是有偏估计"+isbiased);
		
		// *****寻找峰点*****//
		do {
			// Each search resumes at the last crest found. The loop stops when findCrest returns 0
			// or after 10 crests.
			temp = findCrest(arr, temp, len);
			if (temp != 0) {
				System.out.println("打印找着所以的峰点:位置：" + temp + "值" + arr[temp]);
				crest[cnt++] = temp;
				if (cnt >= maxCrestNum) {
					break;
				}
			}
		} while (temp != 0);

		// ******估计的心跳频率********//
		double lastFreq = 0;

		if (cnt != 0) {// 判断是否有峰点

			// ****找到最大峰点和位置*****//
			double max = arr[crest[0]];
			int maxindex = crest[0];
			int maxnum = 0;
			for (int i = 1; i < cnt; i++) {
				if (max < arr[crest[i]]) {
					max = arr[crest[i]];
					maxindex = crest[i];
					maxnum = i;
				}
			}

			// With isbiased set to true here, the rate comes from the lag of the highest crest.
			isbiased = true;

			// 最后确定的峰点实际位置
			int lastIndex;

			// ******最后确定值******//
			if (isbiased == false) {
				int k = 0;
				int lastnum = 0;
				boolean flag = false;
				System.out.println("最高峰：" + max);
				while (flag == false) {
					while (k < maxnum & Math.abs(max - arr[crest[k]]) > 0.8 * max) {// 确定峰值最高的前一个值是否和主峰相差不是太大（>0.8max）
						k++;
					}
					lastnum = crest[k];
					if (Math.abs((maxindex - lastnum)
							/ (leftBoundary + lastnum)
							* (leftBoundary + lastnum)
							+ lastnum - maxindex) < 30) {// 判断是否是倍频
						flag = true;
					}
					if (flag == true) {
						break;
					} else if (k >= maxnum) {
						break;
					} else {
						k++;
					}
				}
				if (flag == true) {
					lastIndex = lastnum + leftBoundary;
					lastFreq = 60.0 * sampleFreq / lastIndex;
				} else {
					lastIndex = maxindex + leftBoundary;
					lastFreq = 60.0 * sampleFreq / lastIndex;
				}
			} else {
				lastIndex = maxindex + leftBoundary;
				lastFreq = 60.0 * sampleFreq / lastIndex;
			}

			System.out.println("最后的峰点：" + (lastIndex - leftBoundary) + "实际位置："
					+ lastIndex + "估计心跳频率：" + lastFreq);
		}

		return lastFreq;
	}

	/**
	 * 无偏估计
	 */
	private double[] getUnbiaseXorr(double[] arr) {

		// Scales each value by N/(N − lag) with lag i + 900; for example, i = 0 with N 16384 gives
		// 16384/15484 ≈ 1.058. This equals getBetterXcorr with controlArg 1, but writes into a new
		// array.
		double[] audiounbiase = new double[arr.length];
		int xcorrNum = hrmeasureAudioDataProcessor.getXcorrNum();
		for (int i = 0; i < audiounbiase.length; i++) {
			audiounbiase[i] = arr[i] * xcorrNum
					/ (xcorrNum - i - leftBoundary);
		}
		System.out.println("无偏估计" + Arrays.toString(audiounbiase));
		return audiounbiase;
	}

	/**
	 * 寻找峰点
	 * 
	 * @param data1 数据
	 * @param leftBoundary 起始位置
	 * @param length 右界
	 * @return 峰点位置，未找到时为0
	 */
	private int findCrest(double[] data1, int leftBoundary, int length) {
		// Works as a two-phase scan: climb a strictly rising run and record its top, then require
		// a long enough falling run after it. Any failure resets the state and the scan continues
		// from the current position.
		int lengthc = 0; // 上升长度
		int lengthd = 0; // 下降长度
		int maxdex = 0; // 峰最大时红点坐标
		int rightBoundary = length;// 右界
		double maxcrest = 0; // 峰值
		int flagc = 0; // 上升和下降标记，0 代表上升，1代表下降
		boolean flag = false; // 确定标记
		while (flag == false) {
			if (flagc == 0) {
				leftBoundary++;
				// Stopping ten points before the bound keeps data1[leftBoundary + 1] inside the
				// array; a bound reached while still seeking a rise returns 0.
				if (leftBoundary > rightBoundary - 10) {// 右移一个点，是否越界
					maxdex = 0;
					break;
				} else {
					while (data1[leftBoundary] < data1[leftBoundary + 1]) {
						maxcrest = data1[leftBoundary + 1]; // 保存最大极大值的值
						lengthc++; // 上升长度加1
						leftBoundary++; // 边界值右移一个点
						maxdex = leftBoundary; // 记录峰点位置
						if (leftBoundary > rightBoundary - 10) {// 右移一个点，是否越界
							break;
						}
					}
					if (maxdex == 0) {
						continue;
					} else {// 判断是否满足上升
						// A rise counts only if it lasts more than 80 steps and its top exceeds
						// 0.3. Otherwise the crest is dropped and the scan looks for a new rise.
						if (lengthc > lengthcrest & maxcrest > threadhold) {
							flagc = 1;
						} else {
							maxcrest = 0;
							maxdex = 0;
							lengthc = 0;
							flagc = 0;
						}
					}
				}
			} else {
				leftBoundary++;
				// Hitting the bound at the start of the fall phase returns the pending crest
				// without any fall.
				if (leftBoundary > rightBoundary - 10) {// 右移一个点，是否越界
					break;
				} else {
					while (data1[leftBoundary] > data1[leftBoundary + 1]) {
						lengthd++;
						leftBoundary++; // 边界右移一个点
						if (lengthd > lengthcrest
								|| leftBoundary > rightBoundary - 10) {
							break;
						}
					}
					// A fall of 80 steps or fewer discards the crest, and rising is sought again
					// from where the fall ended.
					if (lengthd > lengthcrest) {
						flag = true;
					} else {
						lengthc = 0;
						lengthd = 0;
						flag = false;
						flagc = 0;
						maxdex = 0;
						maxcrest = 0;
					}
				}
			}
		}
		return maxdex;
	}

}
