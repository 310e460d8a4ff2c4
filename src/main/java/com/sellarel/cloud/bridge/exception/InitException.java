/*
 * Checked exception for a failure during initialization, carrying a descriptive message.
 */
package com.sellarel.cloud.bridge.exception;

public class InitException extends Exception {

	private static final long serialVersionUID = -6966305004396158581L;

	public InitException(String message) {
		super(message);
	}
}
