/*
 * Parameters for an authorized OAuth call, held in public fields tagged with ApiParamTag so that
 * OAthUtils can check them by reflection. Only partnerData is marked as required; toJson writes
 * each field under its KEY_ constant.
 */
package com.sellarel.cloud.bridge.oauth;

import com.sellarel.cloud.bridge.annotion.ApiParamTag;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedParam extends OAuthParamBase {

	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_PARTNER_DATA = "partner_data";
	public static final String KEY_PUSH_ID = "push_id";
	//用户授权凭证
	@ApiParamTag(value = KEY_ACCESS_TOKEN, canEmpty = true)
	public String accessToken;
	//合作伙伴透明数据
	@ApiParamTag(value = KEY_PARTNER_DATA, canEmpty = false)
	public String partnerData;
	//推送ID
	@ApiParamTag(value = KEY_PUSH_ID, canEmpty = true)
	public String pushId;

	@Override
	public boolean isReady() {
		// Returns false only when partnerData is null or empty, because it is the one tagged field
		// with canEmpty false.
		return OAthUtils.isReady(this);
	}

	@Override
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			// Null fields are left out rather than written as JSON null, while empty strings are
			// still written.
			if (this.accessToken != null) {
				ret.put(KEY_ACCESS_TOKEN, this.accessToken);
			}
			if (this.partnerData != null) {
				ret.put(KEY_PARTNER_DATA, this.partnerData);
			}
			if (this.pushId != null) {
				ret.put(KEY_PUSH_ID, this.pushId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

}
