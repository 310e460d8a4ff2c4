/*
 * Share contract: doShare plus key names for a share object, year and month.
 */
package com.sellarel.cloud.share;

public interface IShare {

	public static final String KEY_ICLOUDSHARE = "key_icloud_share";

	public static final String SHARE_YEAR = "share_year";

	public static final String SHARE_MONTH = "share_month";

	void doShare();

}
