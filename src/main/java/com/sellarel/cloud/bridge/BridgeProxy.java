/*
 * Singleton facade for the third-party bridge. init, doAuthorized and unInit pass straight through
 * to the AuthorizedImpl singleton; the proxy itself only remembers the caller's client id for
 * building reply schemas. Call setClientId before getSchema, or the bare prefix is used.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.exception.InitException;

/**
 * 第三方桥接的入口：记住请求方的client_id，其余交给{@link AuthorizedImpl}。
 */
public class BridgeProxy {

	private static final BridgeProxy instance = new BridgeProxy();

	private String clientId;

	private BridgeProxy() {
	}

	public static BridgeProxy getInstance() {
		return instance;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void init(Context context, IAuthorizedCallBack callBack) throws InitException {
		AuthorizedImpl.getInstance().init(context, callBack);
	}

	public void doAuthorized(AuthorizedArgs args) {
		AuthorizedImpl.getInstance().doAuthorized(args);
	}

	public void unInit() {
		AuthorizedImpl.getInstance().unInit();
	}

	/**
	 * 返回给请求方的地址的前缀："mc" + client_id + ":"，未知请求方时为"mc:"
	 */
	public String getSchema() {
		// Example: client id "123" gives "mc123:".
		return "mc" + (clientId == null ? "" : clientId) + ":";
	}

	public static final class Util {

		/**
		 * 按模块ID（如"TemperatureID"）找设备，未知的ID为null
		 */
		public static MCloudDevice findDevice(String id) {
			// MCloudDevice.Util.findDevice signals an unknown id with IllegalArgumentException;
			// catching it turns that case into null for callers.
			try {
				return MCloudDevice.Util.findDevice(id);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}
}
