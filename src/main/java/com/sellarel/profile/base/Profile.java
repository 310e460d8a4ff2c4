/*
 * Holds one questionnaire question parsed from JSON, with its current answer kept as a string that
 * the view holders rewrite as the user answers. createProfile walks result.root, picks a subclass
 * from showtype and calls parse, which each subclass extends after the base fields are read.
 * isShown checks the rules against other questions found through the listener, so changing one
 * answer can change which questions are visible.
 */
package com.sellarel.profile.base;

import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷中的一题。应答result.root[]的每项（与QAHealth同一应答）：{key, value, title, showtype, validator
 * "名称:最小-最大", extra, rules:[{key, value}], items:[{value, description}]}；showtype决定题型与其ViewHolder。
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int showType;
	private String profileKey;
	private String profileValue;
	private String title;
	private String validator = "";
	private String extra;
	private List<ProfileRule> ruleList = new ArrayList<ProfileRule>();

	public String getProfileKey() {
		return profileKey;
	}

	public String getProfileValue() {
		return profileValue;
	}

	public void setProfileValue(String profileValue) {
		this.profileValue = profileValue;
	}

	public int getShowType() {
		return showType;
	}

	public String getTitle() {
		return title;
	}

	/** "名称:最小-最大"，没有时为"" */
	public String getValidator() {
		return validator;
	}

	public String getExtra() {
		return extra;
	}

	public List<ProfileRule> getRuleList() {
		return ruleList;
	}

	/** 每条规则都满足时显示（没有规则时总显示） */
	public boolean isShown(ProfileRule.ObtainProfileListener listener) {
		for (ProfileRule rule : ruleList) {
			if (!rule.isMatch(listener))
				return false;
		}
		return true;
	}

	public void parse(JSONObject jo) {
		// A missing showtype keeps the value set by the subclass constructor, for example 4100 for
		// EnumProfile; a JSON null for value, title or extra becomes Java null rather than the
		// text "null".
		showType = jo.optInt("showtype", showType);
		profileKey = jo.optString("key");
		profileValue = jo.isNull("value") ? null : jo.optString("value");
		title = jo.isNull("title") ? null : jo.optString("title");
		validator = jo.optString("validator");
		extra = jo.isNull("extra") ? null : jo.optString("extra");
		JSONArray rules = jo.optJSONArray("rules");
		// With no rules array the list stays empty, and isShown then returns true.
		for (int i = 0; rules != null && i < rules.length(); i++) {
			ruleList.add(new ProfileRule(rules.optJSONObject(i).optString("key"), rules.optJSONObject(i).optString("value")));
		}
	}

	/**
	 * 按showtype选题型：4099日期，4100单选，4101、4103复选，其余（4097数字、4098数字选择、4102文字）为Profile。
	 */
	public static List<Profile> createProfile(NetworkClientResult result) {
		List<Profile> list = new ArrayList<Profile>();
		// A null result or a null response yields an empty list instead of failing.
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			Profile profile;
			switch (jo.optInt("showtype")) {
			case 4099:
				profile = new DateProfile();
				break;
			case 4100:
				profile = new EnumProfile();
				break;
			case 4101:
			case 4103:
				profile = new CheckBoxProfile();
				break;
			default:
				profile = new Profile();
				break;
			}
			profile.parse(jo);
			list.add(profile);
		}
		return list;
	}
}
