/*
 * Activity base that runs a fixed creation order, can take its layout and view fields from
 * annotations, tracks whether it is in the foreground, and holds rx subscriptions so they end with
 * it.
 */
package com.sellarel.mcloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sellarel.mcloud.annotation.InjectLayout;
import com.sellarel.mcloud.annotation.InjectView;

import java.lang.reflect.Field;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 界面基类：onCreate 依次调用 {@link #preLoadData(Bundle)}、{@link #preInitUI()}、{@link #initUI()}（在此
 * setContentView，或之前按 {@link InjectLayout} 设置）、{@link #postInitUI()}；加入的 rx 订阅在 onDestroy 时取消。
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * onResume 与 onPause 之间为 true。
	 */
	public boolean isActive;

	/**
	 * Holds the subscriptions passed to addSubscription; onDestroy clears them.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preLoadData(savedInstanceState);
		preInitUI();
		// Runs after preInitUI, so window features requested there come before setContentView.
		// Runs before initUI, so the injected view fields can already be used there.
		inject();
		initUI();
		postInitUI();
	}

	/**
	 * 类上有 {@link InjectLayout} 时以它为界面，再把带 {@link InjectView} 的字段设为对应的视图。
	 */
	private void inject() {
		InjectLayout layout = getClass().getAnnotation(InjectLayout.class);
		if (layout == null)
			return;
		setContentView(layout.value());
		// Walks from the concrete class up to, but not including, BaseActivity, so annotated
		// fields of intermediate superclasses are filled too. getDeclaredFields sees only one
		// class's own fields.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView view = field.getAnnotation(InjectView.class);
				if (view != null) {
					// Needed for private fields. A view id missing from the layout leaves the
					// field null.
					field.setAccessible(true);
					try {
						field.set(this, findViewById(view.value()));
					} catch (IllegalAccessException e) {
						// Rethrown unchecked so onCreate fails at once instead of leaving a field
						// unset.
						throw new IllegalStateException(e);
					}
				}
			}
		}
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
		// With no focused view there is no window token to give the input manager, so nothing is
		// done.
		if (focus != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public void addSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes every added subscription and empties the set, so requests still running do
		// not call back into the destroyed activity.
		subscriptions.clear();
		super.onDestroy();
	}
}
