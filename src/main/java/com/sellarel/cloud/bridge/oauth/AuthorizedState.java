/*
 * Authorization outcome states; Success is the only constant declared.
 */
package com.sellarel.cloud.bridge.oauth;

/**
 * 授权结果的状态
 */
public enum AuthorizedState {
	Success
}
