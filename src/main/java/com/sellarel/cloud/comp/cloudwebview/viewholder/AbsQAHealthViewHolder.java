/*
 * Base for the question row holders: subclasses set qa and answer in fillFromItem, and scanAnswer
 * copies a non-empty answer into qa's profileidValue. It returns false and leaves qa unchanged
 * when answer is null or empty.
 */
package com.sellarel.cloud.comp.cloudwebview.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;

public abstract class AbsQAHealthViewHolder extends BaseViewHolder {
	protected View rootView;
	/**
	 * 生成的QA对象
	 */
	protected QAHealth qa;
	/**
	 * 生成的上下文
	 */
	protected Context context;
	/**
	 * 当前Question的答案
	 */
	protected String answer;

	public AbsQAHealthViewHolder(View rootView) {
		super(rootView);
		this.context = rootView.getContext();
		this.rootView = rootView;
	}

	/**
	 * 扫描答题
	 */
	public boolean scanAnswer(){
		if (TextUtils.isEmpty(answer))return false;
		qa.setProfileidValue(answer);
		return true;
	};
}
