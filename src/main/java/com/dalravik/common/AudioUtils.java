/*
 * Static helpers for an audio data link and its Android host: two scanners that locate a frame
 * header (seven 0xAA values followed by 0xAB) in raw samples, formatters that turn six device ID
 * values into a date-and-batch string, and small wrappers for version and device info, date and
 * time, debug logging, Handler messages, toasts and sleeping. The scanners differ: getCmdInfo
 * works on a short array, requires exactly seven 0xAA and reports start and end, while
 * findStartofFrame works on a List, accepts seven or more and returns the index after 0xAB. The
 * logging helpers print only when AudioConfigurations.isDebug() returns true.
 */
package com.dalravik.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.sellarel.widget.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioUtils {

	/**
	 * 查找帧头（7个0xAA后跟0xAB），返回帧的起始位置和结束位置
	 */
	public static CmdInfo getCmdInfo(short[] buffer) {
		// Without a header, the returned CmdInfo keeps whatever start and end its constructor gave
		// it.
		CmdInfo info = new CmdInfo();
		int count = 0;
		int len = buffer.length;
		int begin = -1;
		for (int i = 0; i < len; i++) {
			// count tracks the current run of 0xAA, and any other value resets it; a run of eight
			// or more 0xAA before 0xAB never matches here, because count == 7 fails.
			if (buffer[i] == 0xaa) {
				count++;
			} else {
				if (buffer[i] == 0xab){
					if(count == 7){
						// begin points at the first of the seven 0xAA; with 0xAB at index 7 it is
						// 0.
						begin = i -7;
						break;
					}
					count = 0;
				}else{
					count = 0;
				}
			}
		}
		if(begin != -1){
			info.start = begin;
			// The element right after 0xAB, at begin+8, is read as a count: end = begin + 9 +
			// count + 1. Example: a header at 0 with 0x02 at index 8 gives end 12. A header that
			// ends the buffer throws ArrayIndexOutOfBoundsException, and end may exceed
			// buffer.length when only part of a frame is present.
			info.end = begin + 7 + 1 + 1 + buffer[begin + 7 + 1 + 1 - 1] + 1;
		}
		return info;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// A failure such as NameNotFoundException is logged and leaves the empty string as the
			// result; a null versionName also yields "".
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getCurrentDate(){
		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; the output
		// uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime(){
		return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getMobileTypeName() {
		return Build.MODEL;
	}
	
	/**
	 * 获取手机型号、Android系统版本号
	 * @return
	 */
	public static String getMobileInfo(){
		String info = "";
		info += "Mobile Type:" + Build.MODEL + "\n";
		info += "Release Version:" + Build.VERSION.RELEASE + "\n";
		return info;
	}
	
	/**
	 * 获取app名字、版本
	 * @return
	 */
	public static String getAppInfo(Context context){
		String info = "";
		info += "App Name:" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "\n";
		info += "App Version:" + getAppVersionName(context) + "\n";
		return info;
	}
	
	/**
	 * 获取类名称
	 * @param act
	 * @return
	 */
	public static String getLocalClassName(Activity act){
		String clanName = act.getLocalClassName();
	    // Cuts at each dot in turn, leaving the text after the last one: "ui.main.MainActivity"
	    // becomes "MainActivity", and a name with no dots is returned unchanged.
	    while (clanName.indexOf(".") != -1) {
	    	clanName = clanName.substring(clanName.indexOf(".") + 1);
	    }
	    return clanName;
	}
	
	public static void printInfo(String tag, String info){
		if(AudioConfigurations.isDebug()){
			System.out.println(tag + ":: " + info);
		}
	}
	
	public static void printLogInfo(String tag, String info){
		if(AudioConfigurations.isDebug()){
			Log.i(tag, info);
		}
	}
	
	public static void printLogErr(String tag, String info){
		if(AudioConfigurations.isDebug()){
			Log.e(tag, info);
		}
	}
	
	/**
	 * Both overloads behave the same; Java picks this one at compile time when info is statically
	 * a String. With a null handler the message is dropped, and only a debug log records it.
	 */
	public static void sendMessage(String tag, Handler handler, int what, int arg1, int arg2, String info){
		if(handler != null){
			handler.obtainMessage(what, arg1, arg2, info).sendToTarget();
		}else{
			AudioUtils.printLogInfo(tag, "send msg failed: handler == null");
		}
	}
	
	public static void sendMessage(String tag, Handler handler, int what, int arg1, int arg2, Object info){
		if(handler != null){
			handler.obtainMessage(what, arg1, arg2, info).sendToTarget();
		}else{
			AudioUtils.printLogInfo(tag, "send msg failed: handler == null");
		}
	}
	
	public static void showToast(Context context, String info){
		// A null context shows nothing; the toast is centered instead of appearing at its default
		// position.
		if(context != null){
			Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	/**
	 * 查找帧头（至少7个0xAA后跟0xAB）
	 * @param list 数据
	 * @return 帧头之后第一个数据的下标，未找到时返回-1
	 */
	public static int findStartofFrame(List<Short> list){
		if(list != null){
			int count = 0;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				// The Short is unboxed to compare with the int 0xaa, so a null element throws
				// NullPointerException.
				if (list.get(i) == 0xaa) {
					count++;
				} else {
					// A value other than 0xAA ends the run: it is the header end only if it is
					// 0xAB after at least seven 0xAA, and count restarts either way. Example:
					// eight 0xAA, then 0xAB, then 0x05 returns 9, the index of 0x05.
					if(count >= 7){
						if (list.get(i) == 0xab) {
							return i + 1;
						}
					}
					count = 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 将6字节的设备ID转换为年、月、日、批次加编号的字符串
	 * @param list
	 * @return
	 */
	public static String translateDeviceId(List<Short> list){
		StringBuffer deviceId = new StringBuffer("");
		// A null list, or one not exactly six long, yields an empty string. Numbers are appended
		// without padding: 5 in element 0 gives "205", and 1 and 44 in elements 4 and 5 give 300
		// (1*256+44) after 批.
		if(list != null && list.size() == 6){
			deviceId.append("20");
			deviceId.append(list.get(0));
			deviceId.append("年");
			deviceId.append(list.get(1));
			deviceId.append("月");
			deviceId.append(list.get(2));
			deviceId.append("日");
			deviceId.append(list.get(3));
			deviceId.append("批");
			deviceId.append(list.get(4) * 256 + list.get(5));
			
		}
		return deviceId.toString();
	}
	
	/**
	 * Same format as the List version, taken from a plain array.
	 */
	public static String translateDeviceId(short[] buffer){
		StringBuffer deviceId = new StringBuffer("");
		if(buffer != null && buffer.length == 6){
			deviceId.append("20");
			deviceId.append(buffer[0]);
			deviceId.append("年");
			deviceId.append(buffer[1]);
			deviceId.append("月");
			deviceId.append(buffer[2]);
			deviceId.append("日");
			deviceId.append(buffer[3]);
			deviceId.append("批");
			deviceId.append(buffer[4] * 256 + buffer[5]);
			
		}
		return deviceId.toString();
	}

	public static void sleepThread( long millis ) {
		try {
			// An interrupt is only printed: the sleep ends early, the caller is not told, and the
			// thread's interrupted status stays cleared.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
}
