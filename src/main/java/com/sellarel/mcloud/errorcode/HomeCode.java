/*
 * Adds no codes of its own: initCodeCollect only runs the base class's collection.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

/**
 * 首页相关错误码
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
class HomeCode extends AbstractCloudStausCode {

	public HomeCode() {
	}

	@Override
	protected void initCodeCollect() {
		super.initCodeCollect();
	}

}
