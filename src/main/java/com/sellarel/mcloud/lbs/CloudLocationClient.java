/*
 * A singleton that reads the device location through the system LocationManager. start() asks each
 * enabled provider for one fix; getLocationParams() reads the providers' last known fixes and
 * formats the first one found. A SecurityException from a missing permission is swallowed in both
 * methods.
 */
package com.sellarel.mcloud.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.sellarel.CloudApplication;

/**
 * 测量地点：系统最近一次的定位，格式 "经度,纬度"；没有定位或没有权限时为 null。
 */
public class CloudLocationClient {

	private static final CloudLocationClient instance = new CloudLocationClient();

	public static CloudLocationClient getInstance() {
		return instance;
	}

	public String getLocationParams() {
		LocationManager manager = (LocationManager) CloudApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		try {
			// getProviders(true) lists enabled providers only; the first with a fix wins, so a fix
			// at longitude 116.4 and latitude 39.9 gives "116.4,39.9".
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location.getLongitude() + "," + location.getLatitude();
			}
		} catch (SecurityException e) {
			// 未授予定位权限
		}
		// Also reached when no enabled provider has a last known fix.
		return null;
	}

	/**
	 * 向各个可用的定位来源请求一次定位，之后getLocationParams读到的是新的位置
	 */
	public void start() {
		LocationManager manager = (LocationManager) CloudApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				// The listener ignores the fix because the fix is read later through
				// getLastKnownLocation; the main looper is passed so that the calling thread needs
				// no looper of its own.
				manager.requestSingleUpdate(provider, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 未授予定位权限
		}
	}
}
