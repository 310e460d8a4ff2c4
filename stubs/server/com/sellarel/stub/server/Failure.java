package com.sellarel.stub.server;

/**
 * Stand-in server (host side, not the app's server): an error answer of an endpoint, sent as
 * {"code": code, "message": message} in the reply envelope.
 */
public class Failure extends Exception {

	public final int code;

	public Failure(int code, String message) {
		super(message);
		this.code = code;
	}
}
