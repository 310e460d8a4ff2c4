/*
 * Synchronous client for the server's form-post API. Each public method names an API method and
 * passes field name/value pairs to post(), which builds NetworkParams and calls
 * NetworkClientManagerProxy on the base URI plus "/api/" plus the method, then returns its
 * NetworkClientResult. Dates and genders pass through the date() and gender() helpers first.
 * openOrder and requestBill instead take their fields from an AccessRequestAssembler's pack().
 * init() hands the Context to that proxy, which also supplies the base URI and website paths.
 */
package com.sellarel.mcloud.network;

import android.content.Context;

import com.google.gson.Gson;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.network.NetworkParams;
import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.data.bean.java.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 服务器接口。每个方法 POST {服务器地址}/api/{方法名}，表单字段与参数同名（令牌为 access_token），
 * 值为 null 的参数不发送；日期为 yyyy-MM-dd，性别为 男/女。应答见 {@link NetworkClientResult}。
 */
public class NetworkClient {

	/**
	 * Log tag for detectApiHost.
	 */
	private static final String TAG = NetworkClient.class.getSimpleName();

	/**
	 * The client keeps no state, so one shared instance serves every caller.
	 */
	private static final NetworkClient instance = new NetworkClient();

	public static void init(Context context) {
		// Passes the Context to the proxy that performs every call made here.
		NetworkClientManagerProxy.init(context);
	}

	public static NetworkClient getInstance() {
		return instance;
	}

	/**
	 * 网站页面地址：format 按 args 格式化后接在服务器地址后。
	 */
	public static String getWebSitePath(String format, Object... args) {
		// String.format uses the default locale; getWebSitePath("/page/%d.html", 7) hands
		// "/page/7.html" to the proxy.
		return NetworkClientManagerProxy.getWebSitePath(String.format(format, args));
	}

	/**
	 * 检查服务器地址能否连通，结果记入日志。
	 */
	public void detectApiHost() {
		// Runs a getVersion call on the calling thread and logs its error code together with the
		// base URI, so it blocks for the length of a network round trip.
		Log.i(TAG, "api host " + NetworkClientManagerProxy.getBaseUri() + ": " + getVersion().getErrorCode());
	}

	/**
	 * @param fields 依次为字段名、值
	 */
	private NetworkClientResult post(String method, Object... fields) {
		// A fresh builder for each call, so fields from one request never leak into another.
		NetworkParams.Builder params = NetworkParams.obtainBuilder();
		// Reads fields in name/value pairs: an odd count throws ArrayIndexOutOfBoundsException at
		// fields[i + 1], and a name that is not a String throws ClassCastException.
		// post("doLogout", "access_token", "abc") adds a single field.
		for (int i = 0; i < fields.length; i += 2)
			params.put((String) fields[i], fields[i + 1]);
		// The method name is appended verbatim, so it must match the server's API name exactly,
		// including case.
		return NetworkClientManagerProxy.call(NetworkClientManagerProxy.getBaseUri() + "/api/" + method, params);
	}

	private static String date(Date date) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.CHINA
		// keeps the digits ASCII, and the device's default time zone decides the day.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static String gender(Boolean male) {
		// Boolean.TRUE maps to 男, FALSE to 女, and null stays null.
		return male == null ? null : male ? "男" : "女";
	}

	// 账号

	public NetworkClientResult doLogin(Account account) {
		// Both phone and email are passed; whichever the account lacks is null.
		return post("doLogin", "phone", account.getPhone(), "email", account.getEmail(), "password", account.getPassword(),
				"pushid", account.getPushID());
	}

	public NetworkClientResult doLogout(String accessToken) {
		return post("doLogout", "access_token", accessToken);
	}

	public NetworkClientResult doRegisterByPhone(String phone, String checkCode, String password, String nickname, Boolean gender,
			Date birthday, String location) {
		// Gender and birthday pass through the same helpers as in editAccount, so their wire
		// format is the same.
		return post("doRegisterByPhone", "phone", phone, "checkCode", checkCode, "password", password, "nickname", nickname,
				"gender", gender(gender), "birthday", date(birthday), "location", location);
	}

	public NetworkClientResult doRegisterByEmail(String email, String checkCode, String password, String nickname, Boolean gender,
			Date birthday, String location) {
		return post("doRegisterByEmail", "email", email, "checkCode", checkCode, "password", password, "nickname", nickname,
				"gender", gender(gender), "birthday", date(birthday), "location", location);
	}

	/**
	 * 向 auth（手机或邮箱）发送验证码。
	 */
	public NetworkClientResult verifyAccount(String auth, String password, Boolean rememberMe, String groupId) {
		return post("verifyAccount", "auth", auth, "password", password, "rememberMe", rememberMe, "groupId", groupId);
	}

	public NetworkClientResult resetPwd(String target, String checkCode, String newPassword) {
		return post("resetPwd", "target", target, "checkCode", checkCode, "newPassword", newPassword);
	}

	public NetworkClientResult getAccount(String accessToken, Integer otherId) {
		return post("getAccount", "access_token", accessToken, "otherId", otherId);
	}

	public NetworkClientResult getOtherAccount(String accessToken, Integer type, String otherId) {
		return post("getOtherAccount", "access_token", accessToken, "type", type, "otherId", otherId);
	}

	/**
	 * 修改账号资料，字段名同 getAccount 的返回；relationType 为所改成员的用户 id（改自己时为 null）。
	 */
	public NetworkClientResult editAccount(String accessToken, Integer relationType, Account account) {
		// Maps Account getters to server field names, for example getIDCard to idcode and
		// getRealName to realname; isMale() goes through gender() and the birthday through date().
		return post("editAccount", "access_token", accessToken, "relationType", relationType, "nickname", account.getNickname(),
				"phone", account.getPhone(), "email", account.getEmail(), "gender", gender(account.isMale()),
				"birthday", date(account.getBirthday()), "tall", account.getTall(), "weight", account.getWeight(),
				"location", account.getLocation(), "idcode", account.getIDCard(), "realname", account.getRealName(),
				"athletetype", account.getAthleteType(), "prebornday", account.getPrebornday(), "phone2", account.getPhone2(),
				"email2", account.getEmail2());
	}

	public NetworkClientResult profileEx(String accessToken, String type, String uploadData, Integer otherId, String full,
			String prefix) {
		return post("profileEx", "access_token", accessToken, "type", type, "uploadData", uploadData, "otherId", otherId,
				"full", full, "prefix", prefix);
	}

	public NetworkClientResult openRequest(String partnerData, String accessToken, String pushId) {
		return post("openRequest", "partnerData", partnerData, "access_token", accessToken, "pushId", pushId);
	}

	public NetworkClientResult openConnect(String phone, String phoneCode, String openCode, String grants) {
		return post("openConnect", "phone", phone, "phoneCode", phoneCode, "openCode", openCode, "grants", grants);
	}

	// 首页、任务、推荐

	public NetworkClientResult reqNewCount(String accessToken) {
		return post("reqNewCount", "access_token", accessToken);
	}

	public NetworkClientResult obtainBannerList() {
		// One of the few calls sent without an access token.
		return post("obtainBannerList");
	}

	public NetworkClientResult requestTaskList(String accessToken) {
		return post("requestTaskList", "access_token", accessToken);
	}

	public NetworkClientResult getOrUpdateTaskList(String accessToken, int taskId, Boolean isOpen, Boolean isFinished) {
		// taskId is a primitive int, so it is always sent; the two Boolean flags may be null.
		return post("getOrUpdateTaskList", "access_token", accessToken, "taskId", taskId, "isOpen", isOpen, "isFinished", isFinished);
	}

	/**
	 * @param date yyyy-MM-dd
	 */
	public NetworkClientResult requireDailySuggest(String accessToken, String date) {
		return post("requireDailySuggest", "access_token", accessToken, "date", date);
	}

	public NetworkClientResult acquireCheckListItem(String accessToken, String valueType) {
		return post("acquireCheckListItem", "access_token", accessToken, "valueType", valueType);
	}

	// 测量记录

	/**
	 * 上传 type 类记录（data 为 JSON 数组，每条带 measureuid）；update 为 1 时按 measureuid 更新已有记录。
	 * 应答 {"up": [保存后的记录, 带 recordid]}。
	 */
	public NetworkClientResult uploadRecord(String accessToken, String type, String data, Integer syncId, Integer groupId,
			Integer update) {
		// The data string is passed as is; the caller builds the JSON array.
		return post("uploadRecord", "access_token", accessToken, "type", type, "data", data, "syncId", syncId, "groupId", groupId,
				"update", update);
	}

	/**
	 * 同步 type 类记录：上传 add（JSON 数组），删除 del（逗号分隔的 recordid），下载 uptime 大于 serial 的记录。
	 * 应答 {"up": [...], "down": [...], "del": [recordid...], "serial": 最大 uptime}。
	 */
	public NetworkClientResult syncRecord(String accessToken, String type, String add, String del, Long serial, Integer syncId,
			Integer limit, Integer from, Integer to) {
		// serial is the largest uptime from the previous sync's reply; passing it back fetches
		// only newer records.
		return post("syncRecord", "access_token", accessToken, "type", type, "add", add, "del", del, "serial", serial,
				"syncId", syncId, "limit", limit, "from", from, "to", to);
	}

	/**
	 * 查询 type 类记录。begin 为 "起-止" 的 yyyyMMddHHmmss 时间段（一端可空，如 "-20160301120000" 为此前），
	 * ids 为逗号分隔的 recordid，order 为 "desc"（新的在前）或 "asc"。应答 {"down": [...]}。
	 */
	public NetworkClientResult getRecord(String accessToken, String type, String begin, String end, String ids, Integer limit,
			Integer offset, String order, Integer syncId) {
		return post("getRecord", "access_token", accessToken, "type", type, "begin", begin, "end", end, "ids", ids, "limit", limit,
				"offset", offset, "order", order, "syncId", syncId);
	}

	public NetworkClientResult delRecord(String accessToken, String type, Integer id) {
		// Sends a single id under the same "ids" field that the String overload uses for a list.
		return post("delRecord", "access_token", accessToken, "type", type, "ids", id);
	}

	/**
	 * @param ids 逗号分隔的 recordid
	 */
	public NetworkClientResult delRecord(String accessToken, String type, String ids) {
		// For ids of 3 and 5 the caller passes "3,5".
		return post("delRecord", "access_token", accessToken, "type", type, "ids", ids);
	}

	public NetworkClientResult ecgDataSync(String accessToken, String op, String measureUid, Integer recordId, String segmentId,
			String data) {
		return post("ecgDataSync", "access_token", accessToken, "op", op, "measureUid", measureUid, "recordId", recordId,
				"segmentId", segmentId, "data", data);
	}

	/**
	 * @param modules 上传的模块配置（JSON 数组，字段同 {@link ModuleSpecification}），null 为只读取
	 */
	public NetworkClientResult getAppModule(String accessToken, List<ModuleSpecification> modules, Integer syncId) {
		// Gson turns the module list into a JSON string; a null list stays null, so only a read is
		// requested.
		return post("getAppModule", "access_token", accessToken, "modules", modules == null ? null : new Gson().toJson(modules),
				"syncId", syncId);
	}

	public NetworkClientResult getVersion() {
		// Sent without a token; detectApiHost uses it as a connectivity probe.
		return post("getVersion");
	}

	public NetworkClientResult obtainLabels(String accessToken, String type) {
		return post("obtainLabels", "access_token", accessToken, "type", type);
	}

	public NetworkClientResult shareUrlRecord(String accessToken, String type, String subType, String hover, String from,
			Integer syncId, Integer groupId, Integer recordId, String recent, Integer segmentId, String month, Integer period,
			String itemType) {
		// Every argument except the token is optional; each maps to a field of the same name.
		return post("shareUrlRecord", "access_token", accessToken, "type", type, "subType", subType, "hover", hover, "from", from,
				"syncId", syncId, "groupId", groupId, "recordId", recordId, "recent", recent, "segmentId", segmentId, "month", month,
				"period", period, "itemType", itemType);
	}

	public NetworkClientResult obtainCommonResultRecoArticles(String accessToken, long recordId, String measureType) {
		// recordId is a primitive long, so it is always sent.
		return post("obtainCommonResultRecoArticles", "access_token", accessToken, "recordId", recordId, "measureType", measureType);
	}

	public NetworkClientResult sendMail(String accessToken, String address, String subject, String body) {
		return post("sendMail", "access_token", accessToken, "address", address, "subject", subject, "body", body);
	}

	// 联系人

	public NetworkClientResult getAllContact(String accessToken, Integer otherId, Integer filterPushType) {
		return post("getAllContact", "access_token", accessToken, "otherId", otherId, "filterPushType", filterPushType);
	}

	public NetworkClientResult addContact(String accessToken, String remark, String phone, String idcard, String location,
			String headPortraits, Boolean gender, Integer otherId) {
		return post("addContact", "access_token", accessToken, "remark", remark, "phone", phone, "idcard", idcard, "location",
				location, "headPortraits", headPortraits, "gender", gender(gender), "otherId", otherId);
	}

	public NetworkClientResult delContact(String accessToken, String contactId, Integer otherId) {
		return post("delContact", "access_token", accessToken, "contactId", contactId, "otherId", otherId);
	}

	public NetworkClientResult editContact(String accessToken, String contactId, String remark, String iscare, String allowedit,
			String allowtest, String allowchat, String allowpush, String allowview, Integer substype, String labels) {
		return post("editContact", "access_token", accessToken, "contactId", contactId, "remark", remark, "iscare", iscare,
				"allowedit", allowedit, "allowtest", allowtest, "allowchat", allowchat, "allowpush", allowpush, "allowview", allowview,
				"substype", substype, "labels", labels);
	}

	public NetworkClientResult applyPerm(String accessToken, Integer contactPersonId, String perm, String code) {
		return post("applyPerm", "access_token", accessToken, "contactPersonId", contactPersonId, "perm", perm, "code", code);
	}

	public NetworkClientResult markContactTag(String accessToken, String newTag, String oldTag, String contactIds) {
		return post("markContactTag", "access_token", accessToken, "newTag", newTag, "oldTag", oldTag, "contactIds", contactIds);
	}

	/**
	 * @param phones 逗号分隔的手机号
	 */
	public NetworkClientResult vertyContactsIfRegister(String accessToken, String phones) {
		return post("vertyContactsIfRegister", "access_token", accessToken, "phones", phones);
	}

	// 消息、群组

	public NetworkClientResult getGroupMessageList(String accessToken, int limit, Integer beginId, Integer endId) {
		// limit is a primitive int, so it is always sent; the id bounds may be null.
		return post("getGroupMessageList", "access_token", accessToken, "limit", limit, "beginId", beginId, "endId", endId);
	}

	public NetworkClientResult getMessageCount(String accessToken) {
		return post("getMessageCount", "access_token", accessToken);
	}

	/**
	 * 把 type 类（null 为全部）通知标为已处理，或对一条通知执行 action（"D" 为删除）。
	 */
	public NetworkClientResult markMessageReaded(String accessToken, Integer type, Integer messageId, String action,
			Boolean processed, Integer syncId) {
		return post("markMessageReaded", "access_token", accessToken, "type", type, "messageId", messageId, "action", action,
				"processed", processed, "syncId", syncId);
	}

	public NetworkClientResult getChatMessagesList(String accessToken, Long fromId, Long toId, Integer beginId, Integer endId,
			Integer limit, Integer offset) {
		return post("getChatMessagesList", "access_token", accessToken, "fromId", fromId, "toId", toId, "beginId", beginId,
				"endId", endId, "limit", limit, "offset", offset);
	}

	public NetworkClientResult getChatMessagesCount(String accessToken, Long groupId, Long syncId, Boolean unRead) {
		return post("getChatMessagesCount", "access_token", accessToken, "groupId", groupId, "syncId", syncId, "unRead", unRead);
	}

	public NetworkClientResult postChatMessage(String accessToken, Long groupId, Long syncId, Integer type, String data) {
		return post("postChatMessage", "access_token", accessToken, "groupId", groupId, "syncId", syncId, "type", type, "data", data);
	}

	public NetworkClientResult getGroupMessageCount(String accessToken, Integer groupId, Integer type, Integer begin, Integer end,
			Boolean unread) {
		return post("getGroupMessageCount", "access_token", accessToken, "groupId", groupId, "type", type, "begin", begin, "end", end,
				"unread", unread);
	}

	public NetworkClientResult listSubscribed(String accessToken) {
		return post("listSubscribed", "access_token", accessToken);
	}

	public NetworkClientResult delSubscribe(String accessToken, Integer groupId) {
		return post("delSubscribe", "access_token", accessToken, "groupId", groupId);
	}

	public NetworkClientResult getAllGroupMember(String accessToken, long groupId) {
		// groupId is a primitive long here, unlike the Integer group ids of the other group calls.
		return post("getAllGroupMember", "access_token", accessToken, "groupId", groupId);
	}

	public NetworkClientResult delGroupMember(String accessToken, Integer groupId, Integer userId) {
		return post("delGroupMember", "access_token", accessToken, "groupId", groupId, "userId", userId);
	}

	public NetworkClientResult getGroupByID(String accessToken, Integer groupId) {
		return post("getGroupByID", "access_token", accessToken, "groupId", groupId);
	}

	public NetworkClientResult getGroupInviteUrl(String accessToken, Integer groupId) {
		return post("getGroupInviteUrl", "access_token", accessToken, "groupId", groupId);
	}

	public NetworkClientResult getGroupMemberCareList(String accessToken) {
		return post("getGroupMemberCareList", "access_token", accessToken);
	}

	public NetworkClientResult delGroup(String accessToken, int groupId) {
		// groupId is a primitive int, so it is always sent.
		return post("delGroup", "access_token", accessToken, "groupId", groupId);
	}

	/**
	 * 上传一个附件：data为文件内容的Base64，应答的url为服务器上的地址。
	 */
	public NetworkClientResult uploadFile(String accessToken, String fileName, String data) {
		// The caller encodes the file content as Base64 before this call.
		return post("uploadFile", "access_token", accessToken, "fileName", fileName, "data", data);
	}

	// 服务

	public NetworkClientResult getServiceList(String accessToken, String serviceType) {
		return post("getServiceList", "access_token", accessToken, "serviceType", serviceType);
	}

	public NetworkClientResult serviceMonth(String accessToken, int serviceId) {
		return post("serviceMonth", "access_token", accessToken, "serviceId", serviceId);
	}

	public NetworkClientResult consultPrice(String accessToken, int serviceId, String dataId, String type) {
		return post("consultPrice", "access_token", accessToken, "serviceId", serviceId, "dataId", dataId, "type", type);
	}

	public NetworkClientResult findService(String accessToken, String keyword, Integer limit) {
		return post("findService", "access_token", accessToken, "keyword", keyword, "limit", limit);
	}

	public NetworkClientResult followService(String accessToken, int serviceId, boolean isFollow) {
		// isFollow is a primitive boolean, so it is always sent, with true or false.
		return post("followService", "access_token", accessToken, "serviceId", serviceId, "isFollow", isFollow);
	}

	public NetworkClientResult getServiceData(String accessToken, int serviceId) {
		return post("getServiceData", "access_token", accessToken, "serviceId", serviceId);
	}

	public NetworkClientResult getServiceMessage(String accessToken, int serviceId, Integer msgType, Integer endTime) {
		// endTime is an Integer, so a null value leaves the field unset.
		return post("getServiceMessage", "access_token", accessToken, "serviceId", serviceId, "msgType", msgType, "endTime", endTime);
	}

	public NetworkClientResult getServiceMessageDetail(String accessToken, int messageId) {
		return post("getServiceMessageDetail", "access_token", accessToken, "messageId", messageId);
	}

	public NetworkClientResult launchInquire(String accessToken, int serviceId, Integer doctorId, Integer messageId,
			String description, String attachment, String dataId) {
		// serviceId is primitive and always sent; the other ids may be null.
		return post("launchInquire", "access_token", accessToken, "serviceId", serviceId, "doctorId", doctorId, "messageId",
				messageId, "description", description, "attachment", attachment, "dataId", dataId);
	}

	// 支付

	/**
	 * 在服务器生成订单，字段为订单的 RestParam 字段。
	 */
	public NetworkClientResult openOrder(Order order) {
		// Order is passed as an AccessRequestAssembler, so its fields come from pack() and not
		// from the pairs that post() takes.
		return postAssembled("openOrder", order);
	}

	/**
	 * 账单与余额。
	 */
	public NetworkClientResult requestBill(AccessRequestAssembler request) {
		// Same path as openOrder: the request object decides every field, including any token.
		return postAssembled("requestBill", request);
	}

	private NetworkClientResult postAssembled(String method, AccessRequestAssembler request) {
		// The builder is filled from pack() rather than from name/value pairs; the URL is built
		// the same way as in post().
		NetworkParams.Builder params = NetworkParams.obtainBuilder();
		// Copies each packed entry, key as field name and value as field value; the map's own
		// iteration order decides the order in which fields are added.
		for (Map.Entry<String, String> field : request.pack().entrySet())
			params.put(field.getKey(), field.getValue());
		return NetworkClientManagerProxy.call(NetworkClientManagerProxy.getBaseUri() + "/api/" + method, params);
	}

	// 用药

	public NetworkClientResult addMedicine(String accessToken, String medicineName, int frequency, String setting, String unit,
			boolean isClock, int drugId, String startTime, String stopTime) {
		// frequency, isClock and drugId are primitives, so they are always sent; the Strings may
		// be null.
		return post("addMedicine", "access_token", accessToken, "medicineName", medicineName, "frequency", frequency, "setting",
				setting, "unit", unit, "isClock", isClock, "drugId", drugId, "startTime", startTime, "stopTime", stopTime);
	}

	public NetworkClientResult updateMedicine(String accessToken, int medicineId, String medicineName, int frequency,
			String setting, String unit, boolean isClock, int drugId, String startTime, String stopTime, boolean isDelete) {
		// Sends the same fields as addMedicine plus medicineId and isDelete, both primitives and
		// so always present.
		return post("updateMedicine", "access_token", accessToken, "medicineId", medicineId, "medicineName", medicineName,
				"frequency", frequency, "setting", setting, "unit", unit, "isClock", isClock, "drugId", drugId, "startTime", startTime,
				"stopTime", stopTime, "isDelete", isDelete);
	}

	public NetworkClientResult delMedicine(String accessToken, String id) {
		// id is a String here, while updateMedicine takes an int medicineId.
		return post("delMedicine", "access_token", accessToken, "id", id);
	}

	public NetworkClientResult stopMedicine(String accessToken, String id, String stopDate) {
		// stopDate is passed as a String; unlike the Date parameters elsewhere, it does not go
		// through date().
		return post("stopMedicine", "access_token", accessToken, "id", id, "stopDate", stopDate);
	}

	public NetworkClientResult getMedicineList(String accessToken, String isHistory, String medicineId) {
		// isHistory is sent as a String, not a Boolean.
		return post("getMedicineList", "access_token", accessToken, "isHistory", isHistory, "medicineId", medicineId);
	}

	public NetworkClientResult searchMedicines(String accessToken, String key) {
		return post("searchMedicines", "access_token", accessToken, "key", key);
	}
}
