/*
 * TextWatcher that keeps the latest text passed to beforeTextChanged and onTextChanged in temp.
 * afterTextChanged does nothing, and the constructor only stores the Context and EditText it is
 * given.
 */
package com.sellarel.cloud.base.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 文本监听工具类 (只作编辑监听 非计算监听) 可根据需要来task方法的实现
 */
public class TextWatcherUtil implements TextWatcher {
	private CharSequence temp;
	private EditText mEditText;
	private Context context;
	private int editStart;
	private int editEnd;

	public TextWatcherUtil(Context context, EditText editText) {
		this.context = context;
		this.mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
