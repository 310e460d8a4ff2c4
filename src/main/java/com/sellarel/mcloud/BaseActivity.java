package com.sellarel.mcloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 界面基类：onCreate 依次调用 {@link #preLoadData(Bundle)}、{@link #preInitUI()}、{@link #initUI()}（在此
 * setContentView）、{@link #postInitUI()}；加入的 rx 订阅在 onDestroy 时取消。
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * onResume 与 onPause 之间为 true。
	 */
	public boolean isActive;

	private final CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preLoadData(savedInstanceState);
		preInitUI();
		initUI();
		postInitUI();
	}

	/**
	 * 读取启动参数与数据。
	 */
	protected void preLoadData(Bundle savedInstanceState) {
	}

	/**
	 * 设置界面之前（如窗口特性）。
	 */
	protected void preInitUI() {
	}

	/**
	 * 设置界面并找到各视图。
	 */
	protected void initUI() {
	}

	/**
	 * 界面设置完成后（如填充数据、开始加载）。
	 */
	protected void postInitUI() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	/**
	 * 收起软键盘。
	 */
	public void keyBoardCancel() {
		View focus = getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public void addSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	@Override
	protected void onDestroy() {
		subscriptions.clear();
		super.onDestroy();
	}
}
