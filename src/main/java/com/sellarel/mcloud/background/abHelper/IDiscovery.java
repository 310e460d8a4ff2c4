/*
 * Declares device discovery: init and uninit take a Context, search looks for a device by type and
 * name, cancel stops it, with status and result codes.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;

import com.sellarel.mcloud.background.DeviceType;

public interface IDiscovery {
	
	static final int STATUS_DISCOVERY_NOT_START = 0;
	static final int STATUS_DISCOVERYING = 1;
	static final int STATUS_DISCOVERY_FINISHED = 2;
	
	static final int RESULT_NOT_FOUND = 12289;
	static final int RESULT_FOUND = 12290;
	static final int RESULT_SEARCH = 12288;
	
	int init( Context context );
	int uninit( Context context );
	int search( DeviceType type, String name );
	int cancel( );
	boolean isProbable( String name );

}
