/*
 * Maps a function number to a screen. Only FUNCTION_LOGIN is handled, by starting LoginActivity;
 * any other number does nothing.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.content.Intent;

import com.sellarel.cloud.login.LoginActivity;

/**
 * Opens a screen by its function number.
 */
public class FunctionLauncher {

	/** 登录 */
	public static final int FUNCTION_LOGIN = 10001;

	public static void launch(Context context, int function) {
		switch (function) {
			case FUNCTION_LOGIN:
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
		}
	}
}
