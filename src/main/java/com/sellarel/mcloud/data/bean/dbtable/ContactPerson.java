/*
 * Represents one contact of the signed-in account as a synced database row, holding profile data,
 * permissions in both directions, tags and extra state. The static parsers turn server JSON into
 * records, either updating a given record in place or creating new ones, and mark them as synced.
 * Display helpers pick the best name and sub-line, tags are stored as JSON array text in bytes,
 * and the chat id joins an attached service-account id with the contact id. The fields choosed and
 * attached carry no DatabaseField, so ORMLite does not persist them.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.mcloud.data.bean.IChat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联系人。contactPersonID为对方的帐号ID；stateFlag 1仅在本地、2已同步；actionFlag 1500为已发出添加请求。
 * 不带FM的权限是我给对方的，带FM的是对方给我的；allowViewType 0/1/2，subsType 0-3。
 */
@DatabaseTable(tableName = "ContactPerson")
public class ContactPerson extends BaseIdSyncDatabaseObject<Object> implements Parcelable, Cloneable, IChat {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<ContactPerson> CREATOR = new SerialCreator<ContactPerson>(ContactPerson.class);

	/** 扩展信息中的身体状态 */
	public enum ExtraBodyState {
		HighSugar
	}

	/**
	 * The other party's account id; isSame and the chat id both rely on it.
	 */
	@DatabaseField(columnName = "contactPersonID")
	private Integer contactPersonID;
	@DatabaseField
	private String username;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String email;
	@DatabaseField
	private String IDCard;
	@DatabaseField
	private String location;
	@DatabaseField
	private String headPortraits;
	@DatabaseField
	private Boolean gender;
	@DatabaseField
	private Integer age;
	@DatabaseField
	private String height;
	@DatabaseField
	private String weight;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private Integer athleteType;
	@DatabaseField
	private Boolean active;
	@DatabaseField
	private Boolean care;
	@DatabaseField
	private Boolean allowchat;
	@DatabaseField
	private Boolean allowgauge;
	@DatabaseField
	private Boolean allowedit;
	@DatabaseField
	private Boolean allowpush;
	@DatabaseField
	private Integer allowViewType;
	@DatabaseField
	private Integer subsType;
	@DatabaseField
	private Boolean allowchatFM;
	@DatabaseField
	private Boolean allowgaugeFM;
	@DatabaseField
	private Boolean alloweditFM;
	@DatabaseField
	private Boolean allowpushFM;
	@DatabaseField
	private Integer allowPushTypeFM;
	@DatabaseField
	private Integer allowViewTypeFM;
	/**
	 * JSON array text of tag strings, written by packList2Byte and read by getTagsList.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] tags;
	@DatabaseField
	private String tag;
	/**
	 * JSON object text whose keys are ExtraBodyState names, read by getExtsValue.
	 */
	@DatabaseField
	private String exts;

	/**
	 * Selection state held in memory only; not a database field, so it is not saved.
	 */
	private boolean choosed;
	/** 在服务号中与该成员聊天时所属的服务号 */
	private Subscribe attached;

	public Integer getContactPersonID() {
		return contactPersonID;
	}

	public void setContactPersonID(Integer contactPersonID) {
		this.contactPersonID = contactPersonID;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHeadPortraits() {
		return headPortraits;
	}

	public void setHeadPortraits(String headPortraits) {
		this.headPortraits = headPortraits;
	}

	public String getDisplayHeadPortraits() {
		return headPortraits;
	}

	/** 备注，其次昵称、用户名、手机号 */
	public String getDisplayName() {
		// Checks remark, nickname, username and phone in that order and returns the first
		// non-empty one: remark null and nickname "" fall through to username; all empty gives "".
		for (String name : new String[]{remark, nickname, username, phone}) {
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
		}
		return "";
	}

	/** 列表中名字下方的一行：手机号，没有时为邮箱 */
	public String getDiscriptionMessage() {
		// Phone wins when non-empty; otherwise email, with null shown as "".
		return !TextUtils.isEmpty(phone) ? phone : email == null ? "" : email;
	}

	/** true为男 */
	public Boolean getGender() {
		return gender;
	}

	public void setGender(Boolean gender) {
		this.gender = gender;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/** "yyyy-MM-dd" */
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getAthleteType() {
		return athleteType;
	}

	public void setAthleteType(Integer athleteType) {
		this.athleteType = athleteType;
	}

	/** 对方帐号已激活 */
	public Boolean isActive() {
		return active;
	}

	public Boolean isCare() {
		return care;
	}

	public void setCare(Boolean care) {
		this.care = care;
	}

	public Boolean getAllowchat() {
		return allowchat;
	}

	public void setAllowchat(Boolean allowchat) {
		this.allowchat = allowchat;
	}

	public Boolean getAllowgauge() {
		return allowgauge;
	}

	public void setAllowgauge(Boolean allowgauge) {
		this.allowgauge = allowgauge;
	}

	public Boolean getAllowedit() {
		return allowedit;
	}

	public void setAllowedit(Boolean allowedit) {
		this.allowedit = allowedit;
	}

	public Boolean getAllowpush() {
		return allowpush;
	}

	public void setAllowpush(Boolean allowpush) {
		this.allowpush = allowpush;
	}

	public Integer getAllowViewType() {
		return allowViewType;
	}

	public void setAllowViewType(Integer allowViewType) {
		this.allowViewType = allowViewType;
	}

	public Integer getSubsType() {
		return subsType;
	}

	public void setSubsType(Integer subsType) {
		this.subsType = subsType;
	}

	public Boolean getAllowchatFM() {
		return allowchatFM;
	}

	public void setAllowchatFM(Boolean allowchatFM) {
		this.allowchatFM = allowchatFM;
	}

	public Boolean getAllowgaugeFM() {
		return allowgaugeFM;
	}

	public void setAllowgaugeFM(Boolean allowgaugeFM) {
		this.allowgaugeFM = allowgaugeFM;
	}

	public Boolean getAlloweditFM() {
		return alloweditFM;
	}

	public void setAlloweditFM(Boolean alloweditFM) {
		this.alloweditFM = alloweditFM;
	}

	public void setAllowpushFM(Boolean allowpushFM) {
		this.allowpushFM = allowpushFM;
	}

	public void setAllowPushTypeFM(Integer allowPushTypeFM) {
		this.allowPushTypeFM = allowPushTypeFM;
	}

	public Integer getAllowViewTypeFM() {
		return allowViewTypeFM;
	}

	public void setAllowViewTypeFM(Integer allowViewTypeFM) {
		this.allowViewTypeFM = allowViewTypeFM;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** 分组标签 */
	public List<String> getTagsList() {
		List<String> list = new ArrayList<String>();
		try {
			// A null tags field parses as an empty array; the bytes are read as UTF-8.
			JSONArray array = new JSONArray(tags == null ? "[]" : new String(tags, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setTags(byte[] tags) {
		this.tags = tags;
	}

	/** 标签列表存为JSON数组文本 */
	public static byte[] packList2Byte(List<String> list) {
		// Null becomes "[]"; the list a, b becomes ["a","b"], encoded with the platform default
		// charset.
		return new JSONArray(list == null ? new ArrayList<String>() : list).toString().getBytes();
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	/** 扩展信息中的状态，没有时为defaultValue */
	public boolean getExtsValue(ExtraBodyState state, boolean defaultValue) {
		try {
			// Uses the enum constant's name as key, e.g. "HighSugar"; a missing key gives
			// defaultValue through optBoolean, and malformed text is caught below.
			return exts == null ? defaultValue : new JSONObject(exts).optBoolean(state.name(), defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public void attach(Subscribe subscribe) {
		attached = subscribe;
	}

	/** "服务号ID,帐号ID"，没有所属服务号时为",帐号ID" */
	@Override
	public String getIChatInterlocutorIdServer() {
		// With attached id 12 and contact 34 this gives "12,34"; a null contact id is concatenated
		// as "null".
		return (attached == null || attached.getId() == null ? "" : attached.getId()) + "," + contactPersonID;
	}

	public boolean isContactSelf(Account account) {
		// False when either side is missing; otherwise compares the contact id with the account's
		// id.
		return account != null && contactPersonID != null && contactPersonID == account.getId();
	}

	/** 服务器上的同一个联系人 */
	public boolean isSame(ContactPerson other) {
		// Compares with equals, so two records without a contact id are never the same.
		return other != null && contactPersonID != null && contactPersonID.equals(other.contactPersonID);
	}

	/** 同一条记录：本地ID相同，没有本地ID时比较服务器上的ID */
	public boolean isSameRecord(ContactPerson other) {
		// Local ids decide only when both records have one; if either lacks it, the server-side
		// contact id decides through isSame.
		return other != null && (getId() != null && other.getId() != null ? getId().equals(other.getId()) : isSame(other));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Made public and returns the superclass clone.
		return super.clone();
	}

	private static Boolean yn(JSONObject jo, String key) {
		// Null for a JSON-null or missing key; otherwise true for "Y" in any case or exactly
		// "true" (a JSON true reads as "true"), and false for anything else such as "N".
		return jo.isNull(key) ? null : "Y".equalsIgnoreCase(jo.optString(key)) || "true".equals(jo.optString(key));
	}

	private static Integer viewType(JSONObject jo, String key) {
		String value = jo.optString(key);
		// "Y" maps to 2 and "N" to 0; other values go through optInt, so "1" gives 1 and
		// non-numeric text gives 0.
		return jo.isNull(key) ? null : "Y".equals(value) ? 2 : "N".equals(value) ? 0 : jo.optInt(key);
	}

	/**
	 * 用服务器的联系人更新person（没有时新建）：syncid、username、nickname、remark、phone、email、idcode、location、imagefile、
	 * gender（"男"）、age、tall、weight、birthday、athletetype、active、iscare、allowedit、allowtest、allowchat、allowpush
	 * （"Y"/"N"）、allowview（"Y"即2、"N"即0或数字）、substype、labels（逗号分隔）、exts，以及对方给我的权限
	 * allowedit_fm、allowtest_fm、allowchat_fm、allowpush_fm、allowview_fm、pushtype_fm。记录标为已同步。
	 */
	public static ContactPerson createOrUpdateContactPerson(JSONObject jo, Account account, ContactPerson person) {
		// Reuses the given record so its local id and fields survive the update; null creates a
		// new one.
		ContactPerson contact = person == null ? new ContactPerson() : person;
		if (jo == null) {
			// With no JSON the record comes back untouched, without account or sync flags set.
			return contact;
		}
		contact.setBelongAccount(account);
		// Each field is written only when its key is present and non-null, so a partial payload
		// keeps the record's other values.
		if (!jo.isNull("syncid")) contact.contactPersonID = jo.optInt("syncid");
		if (!jo.isNull("username")) contact.username = jo.optString("username");
		if (!jo.isNull("nickname")) contact.nickname = jo.optString("nickname");
		if (!jo.isNull("remark")) contact.remark = jo.optString("remark");
		if (!jo.isNull("phone")) contact.phone = jo.optString("phone");
		if (!jo.isNull("email")) contact.email = jo.optString("email");
		if (!jo.isNull("idcode")) contact.IDCard = jo.optString("idcode");
		if (!jo.isNull("location")) contact.location = jo.optString("location");
		if (!jo.isNull("imagefile")) contact.headPortraits = jo.optString("imagefile");
		// Only the exact text "男" gives true; any other non-null value gives false.
		if (!jo.isNull("gender")) contact.gender = "男".equals(jo.optString("gender"));
		if (!jo.isNull("age")) contact.age = jo.optInt("age");
		if (!jo.isNull("tall")) contact.height = jo.optString("tall");
		if (!jo.isNull("weight")) contact.weight = jo.optString("weight");
		if (!jo.isNull("birthday")) contact.birthday = jo.optString("birthday");
		if (!jo.isNull("athletetype")) contact.athleteType = jo.optInt("athletetype");
		if (!jo.isNull("active")) contact.active = yn(jo, "active");
		if (!jo.isNull("iscare")) contact.care = yn(jo, "iscare");
		if (!jo.isNull("allowedit")) contact.allowedit = yn(jo, "allowedit");
		if (!jo.isNull("allowtest")) contact.allowgauge = yn(jo, "allowtest");
		if (!jo.isNull("allowchat")) contact.allowchat = yn(jo, "allowchat");
		if (!jo.isNull("allowpush")) contact.allowpush = yn(jo, "allowpush");
		if (!jo.isNull("allowview")) contact.allowViewType = viewType(jo, "allowview");
		if (!jo.isNull("substype")) contact.subsType = jo.optInt("substype");
		if (!jo.isNull("labels")) {
			String labels = jo.optString("labels");
			// An empty string stores [] rather than [""]; "a,b" stores ["a","b"], and split drops
			// trailing empty parts, so "a,b," also gives two tags.
			contact.tags = packList2Byte(labels.length() == 0 ? null : Arrays.asList(labels.split(",")));
		}
		// opt returns an object or a string; toString keeps JSON text either way for getExtsValue.
		if (!jo.isNull("exts")) contact.exts = jo.opt("exts").toString();
		if (!jo.isNull("allowedit_fm")) contact.alloweditFM = yn(jo, "allowedit_fm");
		if (!jo.isNull("allowtest_fm")) contact.allowgaugeFM = yn(jo, "allowtest_fm");
		if (!jo.isNull("allowchat_fm")) contact.allowchatFM = yn(jo, "allowchat_fm");
		if (!jo.isNull("allowpush_fm")) contact.allowpushFM = yn(jo, "allowpush_fm");
		if (!jo.isNull("allowview_fm")) contact.allowViewTypeFM = viewType(jo, "allowview_fm");
		if (!jo.isNull("pushtype_fm")) contact.allowPushTypeFM = jo.optInt("pushtype_fm");
		// State 2 marks the record as synced, as the class comment describes, and the action flag
		// is reset to 1000.
		contact.setStateFlag(2);
		contact.setActionFlag(1000);
		return contact;
	}

	/** 读取result.root[]中的联系人 */
	public static List<ContactPerson> createOrUpdateContactPersonList(NetworkClientResult result, Account account) {
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		// A null result, null response or missing root gives an empty list.
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			// Passes null as the record, so each entry becomes a new object even when a matching
			// contact already exists locally.
			list.add(createOrUpdateContactPerson(root.optJSONObject(i), account, null));
		}
		return list;
	}
}
