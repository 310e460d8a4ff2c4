/*
 * Fills the string map inherited from EventArgs from an authorization JSON object. Top-level
 * fields, the nested data and data.params blocks and the profile block are flattened into single
 * keys, while the options array becomes a separate list of Option objects. Keys that are absent or
 * JSON null are skipped, except open_code, which parse always writes (null when missing), so
 * isOnlyAllowRegister reflects the latest parse. toJson and getParams return empty containers, so
 * getUriDataString yields only the scheme and authority followed by a question mark.
 */
package com.sellarel.cloud.bridge.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedArgs extends EventArgs {

	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_SYNC_ID = "syncid";
	public static final String KEY_EXPIRES_IN = "expires_in";
	public static final String KEY_OPEN_CODE = "open_code";
	public static final String KEY_REQUEST_ID = "requestid";
	public static final String KEY_ACTION = "action";
	public static final String KEY_MODULE = "module";
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_SERIAL = "serial";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_NEW_USER = "newuser";

	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_PHONE = "phone";

	public static final String KEY_UNECODE_PASSWORD = "unecode_password";
	public static final String KEY_PHONE_CODE = "phone_code";

	public static final String KEY_PERMISSION = "key_permission";

	/**
	 * Kept outside the map because the map holds only strings; parse replaces its contents only
	 * when the JSON has an options array, otherwise earlier entries stay.
	 */
	private List<AuthorizedArgs.Option> options = new ArrayList<Option>();
	public final static String KEY_PARTNER_DATA = "partner_data";

	public AuthorizedArgs() {

	}

	/**
	 * Stores the given text under partner_data, where getPartnerData finds it; a null argument is
	 * stored as a null value.
	 */
	public AuthorizedArgs(String partnerData) {
		put(KEY_PARTNER_DATA, partnerData);
	}

	public String getSerial() {
		return get(KEY_SERIAL);
	}
	
	public void setSerial(String serial) {
		put(KEY_SERIAL, serial);
	}

	/**
	 * True when open_code holds a non-empty string; because parse writes null when the key is
	 * missing, a later parse without open_code turns this false.
	 */
	public boolean isOnlyAllowRegister() {

		return !TextUtils.isEmpty(get(KEY_OPEN_CODE));
	}

	public String getPartnerData() {
		return get(KEY_PARTNER_DATA);
	}

	public List<Option> getOptions() {
		return options;
	}

	/**
	 * Entries are joined with no separator, e.g. titles A and B with values Y and n give "A :
	 * trueB : false".
	 */
	public String getOptionsTip() {

		StringBuffer sb = new StringBuffer();
		for (Option o : options) {
			sb.append(o.title + " : " + o.isAllowed());
		}

		return sb.toString();
	}

	public static class Option implements java.io.Serializable {
		public String title;
		public String name;
		public String value;

		/**
		 * Upper-cases before comparing, so y and Y both count as allowed; null or any other text,
		 * such as N or yes, does not.
		 */
		public boolean isAllowed() {

			return value != null
					&& TextUtils.equals(value.toUpperCase(), "Y");
		}

		/**
		 * Each field stays null when absent or JSON null; an exception while reading is printed
		 * and the partly filled Option is still returned.
		 */
		public static Option parse(JSONObject object) {
			Option option = new Option();

			try {

				if (object.has("title") && !object.isNull("title")) {
					option.title = object.getString("title");
				}

				if (object.has("name") && !object.isNull("name")) {
					option.name = object.getString("name");
				}
				if (object.has("value") && !object.isNull("value")) {
					option.value = object.getString("value");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return option;
		}

	}

	/**
	 * Null args or object leaves args untouched. Fields from data and data.params go under flat
	 * names, the same as top-level ones, so one key can be written twice.
	 */
	public static void parse(AuthorizedArgs args, JSONObject object) {
		if (args == null || object == null) {
			return;
		}

		try {

			if (object.has(KEY_OPEN_CODE) && !object.isNull(KEY_OPEN_CODE)) {
				args.put(KEY_OPEN_CODE, object.getString(KEY_OPEN_CODE));
			} else {
				// KEY_OPEN_CODE 可能不在参数中，此时置为null
				args.put(KEY_OPEN_CODE, null);
			}

			if (object.has(KEY_ACCESS_TOKEN)
					&& !object.isNull(KEY_ACCESS_TOKEN)) {
				args.put(KEY_ACCESS_TOKEN, object.getString(KEY_ACCESS_TOKEN));
			}

			if (object.has(KEY_SYNC_ID) && !object.isNull(KEY_SYNC_ID)) {
				args.put(KEY_SYNC_ID, object.getString(KEY_SYNC_ID));
			}

			if (object.has(KEY_NEW_USER) && !object.isNull(KEY_NEW_USER)) {
				args.put(KEY_NEW_USER, object.getString(KEY_NEW_USER));
			}
			
			if (object.has(KEY_SERIAL) && !object.isNull(KEY_SERIAL)) {
				args.put(KEY_SERIAL, object.getString(KEY_SERIAL));
			}

			if (object.has("data") && !object.isNull("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data.has("requestid") && !data.isNull("requestid")) {
					args.put("requestid", data.getString("requestid"));
				}
				if (data.has("action") && !data.isNull("action")) {
					args.put("action", data.getString("action"));
				}
				if (data.has("params") && !data.isNull("params")) {

					JSONObject params = data.getJSONObject("params");
					if (params.has("module") && !params.isNull("module")) {
						args.put("module", params.getString("module"));
					}

					if (params.has("client_id") && !params.isNull("client_id")) {
						args.put("client_id", params.getString("client_id"));
					}

					// Runs after the top-level serial check, so a serial inside data.params
					// overwrites a top-level serial.
					if (params.has("serial") && !params.isNull("serial")) {
						args.put("serial", params.getString("serial"));
					}

					if (params.has("signature") && !params.isNull("signature")) {
						args.put("signature", params.getString("signature"));
					}

				}
			}

			if (object.has("profile") && !object.isNull("profile")) {
				JSONObject data = object.getJSONObject("profile");
				if (data.has(KEY_NICKNAME) && !data.isNull(KEY_NICKNAME)) {
					args.put(KEY_NICKNAME, data.getString(KEY_NICKNAME));
				}
				if (data.has(KEY_BIRTHDAY) && !data.isNull(KEY_BIRTHDAY)) {
					args.put(KEY_BIRTHDAY, data.getString(KEY_BIRTHDAY));
				}
				if (data.has(KEY_GENDER) && !data.isNull(KEY_GENDER)) {
					args.put(KEY_GENDER, data.getString(KEY_GENDER));
				}
				if (data.has(KEY_PHONE) && !data.isNull(KEY_PHONE)) {
					args.put(KEY_PHONE, data.getString(KEY_PHONE));
				}

			}

			// The list is cleared only when an options array is present; otherwise the options
			// from an earlier parse are kept.
			if (object.has("options") && !object.isNull("options")) {
				JSONArray array = object.getJSONArray("options");
				args.options.clear();
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws if an element is not an object; the catch below then
					// ends parsing, keeping the options added before that element.
					JSONObject option = array.getJSONObject(i);
					args.options.add(Option.parse(option));
				}
			}

		} catch (JSONException e1) {
			// A JSONException stops parsing at the failing key, and values stored before it stay
			// in args.
			e1.printStackTrace();
		}

	}

	@Override
	public JSONObject toJson() {
		return new JSONObject();
	}

	@Override
	public LinkedHashMap<String, String> getParams() {
		return new LinkedHashMap<String, String>();
	}

	/**
	 * Maps each option's name to its value; a later option with the same name overwrites an
	 * earlier one, and a null value leaves no entry because JSONObject.put removes the name.
	 */
	public JSONObject toTipJson() {
		JSONObject object = new JSONObject();
		for (int i = 0; i < options.size(); i++) {
			try {
				object.put(options.get(i).name, options.get(i).value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return object;
	}
}
