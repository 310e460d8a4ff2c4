/*
 * Shows the splash layout and gives LoadMainInBackgroundTask this object as its
 * BackgroundLoadable, with 1000. The callbacks split the startup work. onPreLoad starts a
 * one-second fade-in and resets the application's measuring flags. loadInBackground sets up the
 * guide, the image loader and the module specifications, and detects the API host. onPostLoad
 * tries auto login, then opens the main screen on code 0 and the login screen otherwise.
 */
package com.sellarel.cloud.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.LoadMainInBackgroundTask;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.login.bean.GuideBook;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.controller.module.ModuleSpecificationXMLUtil;
import com.sellarel.framework.task.BackgroundLoadable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 启动页：后台初始化后自动登录，有登录记录进入主界面，否则进入登录页
 */
public class SplashScreenActivity extends AppCompatActivity implements BackgroundLoadable {

	private LinearLayout backgroundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
		new LoadMainInBackgroundTask(this, 1000).execute();
	}

	@Override
	public void onPreLoad() {
		JPushInterface.setDebugMode(Config.isDeveloperMode);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(1000);
		backgroundLayout.startAnimation(aa);
		// Clears flags held on CloudApplication so no measurement counts as running after a fresh
		// start.
		CloudApplication.isOxylMeasuring = false;
		CloudApplication.isFetalMovementMeasuring = false;
		CloudApplication.isFetalHeartMeasuring = false;
	}

	@Override
	public View loadInBackground() {
		GuideBook.init(getApplicationContext());
		CloudImageLoader.initImageLoader(getApplicationContext());
		ModuleSpecificationXMLUtil.init(getApplicationContext());
		NetworkClient.getInstance().detectApiHost();
		// Returns no view; onPostLoad does not use its container argument.
		return null;
	}

	@Override
	public void onPostLoad(View container) {
		// 0: a stored credential is usable, so the main screen opens while the online login runs.
		AccountProxy.getInstance().doAutoLogin(this, new ITaskCallback() {

			@Override
			public void onComplete(int code, Object data) {
				startActivity(new Intent(SplashScreenActivity.this, code == 0 ? MainActivity.class : LoginActivity.class));
				// Finished in both cases so back does not return to the splash.
				finish();
			}
		});
	}
}
