/*
 * Shared string keys for preferences and intent extras, plus the endpoint used for syncing.
 */
package com.sollelia.speeddial.common;

public interface Constants {

	// preference keys
	public static final String PREFER_LAST_UPDATE = "preferLastUpdate";
	public static final String PREFER_AUTO_UPDATE = "preferAutoUpdate";
	
	public static final String EXTRA_PHONE = "extraPhone";
	
	//---------------------------
	public static final String EXTRA_GROUP_ID = "extraGroupId";
	public static final String EXTRA_GROUP_CODE = "extraGroupCode";
	public static final String EXTRA_GROUP_NAME = "extraGroupName";
	public static final String EXTRA_CALL_ID = "extraCallId";
	public static final String EXTRA_CALL_NAME = "extraCallName";
	
	
	/**
	 * AsyncUpdateTask fetches JSON from here with last_update and a data array of groups, each
	 * group holding a call array.
	 */
	public static final String API_URL = "https://www.company.example/mobile/SpeedDial/api.php";
}
