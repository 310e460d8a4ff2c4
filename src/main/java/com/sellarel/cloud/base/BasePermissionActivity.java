/*
 * Base class for app activities; it adds a finish that slides the screen out.
 */
package com.sellarel.cloud.base;

import com.sellarel.mcloud.BaseActivity;

/**
 * 应用页面的基类。
 */
public class BasePermissionActivity extends BaseActivity {

	/**
	 * 关闭页面，并以滑出的动画过渡；子类的finish()可以调用它（这里不再经过子类的finish()）
	 */
	public void finishWithAnimation() {
		// The super call skips any subclass finish(), so a subclass finish() can call this method
		// without looping back into itself; the transition has to be set right after finishing to
		// apply to it.
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
