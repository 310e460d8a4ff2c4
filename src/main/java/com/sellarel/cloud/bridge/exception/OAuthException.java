/*
 * Checked exception for an OAuth failure, carrying a descriptive message.
 */
package com.sellarel.cloud.bridge.exception;

public class OAuthException extends Exception{

	private static final long serialVersionUID = -250073445433891329L;

	public OAuthException(String message) {
		super(message);
	}

}
