/*
 * Foreground service that shows an ongoing "ECG monitoring" notification while it runs. Each
 * onStartCommand posts the notification through startForeground with ID 18, and tapping it
 * launches SplashScreenActivity. onDestroy cancels ID 18 through the NotificationManager that
 * showNotification stored, so it relies on the service having been started at least once.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.widget.R;

public class NotificationService extends Service
{
	private NotificationManager nm;
	private Intent nIntent;

	@Override
	public IBinder onBind(Intent intent)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@TargetApi(11)
	private void showNotification()
	{
		// Kept in a field because closeNotification needs it later, and this is the only place it
		// is set.
		nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// A launcher-style intent, with NEW_TASK because it is fired from a service context rather
		// than an activity.
		nIntent = new Intent(Intent.ACTION_MAIN);
		nIntent.setClass(this, SplashScreenActivity.class);
		nIntent.setAction(Intent.ACTION_MAIN);
		nIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, nIntent,
				PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("心电").setContentText("心电监测中")
				.setWhen(System.currentTimeMillis()).setContentIntent(pi)
				.setAutoCancel(true).setOngoing(true);
		Notification mn = null;
		// Below API 16 only getNotification exists; build() is used from 16 on.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			mn = mBuilder.getNotification();
		} else {
			mn = mBuilder.build();
		}
		mn.number = 1;
		// The same ID 18 is cancelled in closeNotification, so the two must stay equal.
		this.startForeground(18, mn);
	}

	private void closeNotification()
	{
		nm.cancel(18);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		showNotification();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		closeNotification();
		super.onDestroy();
	}

}
