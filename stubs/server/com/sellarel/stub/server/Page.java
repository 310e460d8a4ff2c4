package com.sellarel.stub.server;

/**
 * Stand-in server (host side): the web pages under one path prefix that the app opens (GET). The
 * answer is the page's bytes: PNG for a path ending ".png", else HTML (UTF-8). A Failure answers 404.
 */
public interface Page {

	byte[] serve(String path, Call c) throws Failure;
}
