/*
 * Persistent user account stored by ORMLite in the Account table; an id of -1 means no one is
 * logged in. updateAccount copies only the non-null keys of a server JSON response onto a new or
 * existing account. setPasswordUnEncoded keeps the plain password in memory and stores its MD5
 * hex. isLoginSuccess and checkCredential decide whether the account is logged in or can log in,
 * and cloneFrom copies every field from another account.
 */
package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户帐号。id为服务器的帐号id，-1表示无人登录；password保存MD5后的密码。
 */
@DatabaseTable(tableName = "Account")
public class Account extends BaseDatabaseObject implements Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "Account:current_account";

	/**
	 * The primary key comes from the server rather than being generated; -1 is the default for an
	 * account with no login.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id = -1;
	@DatabaseField
	private String accessToken;
	@DatabaseField
	private String nickname;
	@DatabaseField(columnName = "phone")
	private String phone;
	@DatabaseField(columnName = "email")
	private String email;
	@DatabaseField(columnName = "password")
	private String password;
	/** 明文密码，只在内存中，不入库 */
	@DatabaseField(persisted = false)
	private String deprecateUncodePw;
	/**
	 * Boxed types let null mean unknown, and updateAccount only fills them when the response
	 * carries the key.
	 */
	@DatabaseField
	private Boolean male;
	/**
	 * Stored as epoch milliseconds in a long column.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date birthday;
	@DatabaseField
	private Float tall;
	@DatabaseField
	private Float weight;
	@DatabaseField
	private String location;
	@DatabaseField
	private String headPortRait;
	@DatabaseField
	private String IDCard;
	@DatabaseField
	private String realName;
	@DatabaseField
	private String phone2;
	@DatabaseField
	private String email2;
	@DatabaseField
	private Integer flag;
	@DatabaseField
	private Integer athleteType;
	@DatabaseField
	private String prebornday;
	@DatabaseField
	private Float balance;
	@DatabaseField
	private String exts;
	@DatabaseField
	private String pushID;
	/** 注册时的验证码，不入库 */
	private String tag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getPassword() {
		return password;
	}

	/** 设置已经MD5过的密码 */
	public void setPasswordEncode(String password) {
		this.password = password;
	}

	/** 设置明文密码，保存其MD5值 */
	public void setPasswordUnEncoded(String password) {
		this.deprecateUncodePw = password;
		this.password = md5(password);
	}

	public String getDeprecateUncodePw() {
		return deprecateUncodePw;
	}

	public void setDeprecateUncodePw(String deprecateUncodePw) {
		this.deprecateUncodePw = deprecateUncodePw;
	}

	public Boolean isMale() {
		return male;
	}

	public void setMale(Boolean male) {
		this.male = male;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Float getTall() {
		return tall;
	}

	public void setTall(Float tall) {
		this.tall = tall;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHeadPortRait() {
		return headPortRait;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	/** 身份证号只显示首尾各4位 */
	public String getIDCardSecret() {
		// Returns null or short numbers unmasked, since with 8 characters or fewer nothing would
		// be left between the kept ends.
		if (IDCard == null || IDCard.length() <= 8) {
			return IDCard;
		}
		StringBuilder sb = new StringBuilder(IDCard.substring(0, 4));
		// The loop from 8 to the length adds length minus 8 stars, so the output keeps its length.
		// For example, an 18-character number becomes its first 4 characters, 10 stars and its
		// last 4.
		for (int i = 8; i < IDCard.length(); i++) {
			sb.append('*');
		}
		return sb.append(IDCard.substring(IDCard.length() - 4)).toString();
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getEmail2() {
		return email2;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Integer getAthleteType() {
		return athleteType;
	}

	public void setAthleteType(Integer athleteType) {
		this.athleteType = athleteType;
	}

	public String getPrebornday() {
		return prebornday;
	}

	public void setPrebornday(String prebornday) {
		this.prebornday = prebornday;
	}

	public String getDisplayBalance() {
		// A missing balance shows as 0.00; a balance of 12.5 shows as 12.50.
		return new DecimalFormat("0.00").format(balance == null ? 0F : balance);
	}

	/** 帐号的扩展信息（身体状态等），没有时为空对象 */
	public JSONObject getExtsJSON() {
		try {
			// Missing and malformed exts both give an empty object, so callers never get null.
			return exts == null ? new JSONObject() : new JSONObject(exts);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** 已登录：有帐号ID与授权码 */
	public boolean isLoginSuccess() {
		// Needs both a server id and a non-empty token; an account with a token but id -1 does not
		// count as logged in.
		return id != -1 && !isEmpty(accessToken);
	}

	/** 有帐号（手机或邮箱）和密码时才能用于登录 */
	public boolean checkCredential() {
		// Either phone or email is enough, but the stored MD5 password must be non-empty.
		return (!isEmpty(phone) || !isEmpty(email)) && !isEmpty(password);
	}

	/** 复制另一帐号的所有字段 */
	public void cloneFrom(Account a) {
		// Plain field assignment, so the birthday Date object is shared with the source. The
		// unpersisted plain password and tag are copied too.
		id = a.id;
		accessToken = a.accessToken;
		nickname = a.nickname;
		phone = a.phone;
		email = a.email;
		password = a.password;
		deprecateUncodePw = a.deprecateUncodePw;
		male = a.male;
		birthday = a.birthday;
		tall = a.tall;
		weight = a.weight;
		location = a.location;
		headPortRait = a.headPortRait;
		IDCard = a.IDCard;
		realName = a.realName;
		phone2 = a.phone2;
		email2 = a.email2;
		flag = a.flag;
		athleteType = a.athleteType;
		prebornday = a.prebornday;
		balance = a.balance;
		exts = a.exts;
		pushID = a.pushID;
		tag = a.tag;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy through Object.clone, allowed because the class implements Cloneable.
		return super.clone();
	}

	public static Account createAccount(NetworkClientResult result) {
		// A new account keeps id -1 unless the response contains syncid.
		return updateAccount(result, new Account());
	}

	/**
	 * 用服务器返回的帐号信息更新account，只更新返回中存在的字段。
	 */
	public static Account updateAccount(NetworkClientResult result, Account account) {
		// A null result, a result with no response JSON, or a null account returns the account
		// unchanged, which can be null.
		JSONObject jo = result == null ? null : result.getResponseResult();
		if (jo == null || account == null) {
			return account;
		}
		// has treats JSON null like a missing key, so null values never overwrite existing data.
		// optInt keeps the current id if syncid is not numeric.
		if (has(jo, "syncid")) account.id = jo.optInt("syncid", account.id);
		if (has(jo, "access_token")) account.accessToken = jo.optString("access_token");
		if (has(jo, "nickname")) account.nickname = jo.optString("nickname");
		if (has(jo, "phone")) account.phone = jo.optString("phone");
		if (has(jo, "email")) account.email = jo.optString("email");
		// Only the exact string 男 gives true; any other present value sets male to false.
		if (has(jo, "gender")) account.male = "男".equals(jo.optString("gender"));
		if (has(jo, "birthday")) {
			try {
				// Expects yyyy-MM-dd. If parsing fails, the old birthday is kept and the stack
				// trace is printed.
				account.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(jo.optString("birthday"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// optDouble gives NaN for a non-numeric value, and the cast keeps it as a Float NaN.
		if (has(jo, "tall")) account.tall = (float) jo.optDouble("tall");
		if (has(jo, "weight")) account.weight = (float) jo.optDouble("weight");
		if (has(jo, "location")) account.location = jo.optString("location");
		if (has(jo, "imagefile")) account.headPortRait = jo.optString("imagefile");
		if (has(jo, "idcode")) account.IDCard = jo.optString("idcode");
		if (has(jo, "realname")) account.realName = jo.optString("realname");
		if (has(jo, "phone2")) account.phone2 = jo.optString("phone2");
		if (has(jo, "email2")) account.email2 = jo.optString("email2");
		// optInt gives 0 for non-numeric values.
		if (has(jo, "flag")) account.flag = jo.optInt("flag");
		if (has(jo, "athletetype")) account.athleteType = jo.optInt("athletetype");
		if (has(jo, "prebornday")) account.prebornday = jo.optString("prebornday");
		if (has(jo, "balance")) account.balance = (float) jo.optDouble("balance");
		// exts may arrive as an object or a string. toString stores its text, which getExtsJSON
		// parses back.
		if (has(jo, "exts")) account.exts = jo.opt("exts").toString();
		return account;
	}

	private static boolean has(JSONObject jo, String key) {
		return jo.has(key) && !jo.isNull(key);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String md5(String s) {
		// A null password stays null instead of being hashed.
		if (s == null) {
			return null;
		}
		try {
			// Hashes the UTF-8 bytes of the string.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x pads to 32 hex digits, which restores leading zero digits of the 16-byte
			// digest that BigInteger drops.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			// Java platforms are required to provide MD5 and UTF-8, so a failure here is thrown as
			// an unchecked error.
			throw new IllegalStateException(e);
		}
	}
}
