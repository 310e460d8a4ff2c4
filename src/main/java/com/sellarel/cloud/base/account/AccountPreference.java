/*
 * Keeps per-account settings and health details in a preference store whose name ends with the
 * account id, built on AbstractPreferenceWrapper. One lazily created instance is reached through
 * getInstance, and the wrapper's setupContext and setupPreferenceName callbacks supply the
 * application context and the store name. Each save method gets a map from obtainMap or a new
 * HashMap, puts typed values under keys from Constants, and passes it to saveToPreferences. Each
 * getter calls getFromPreferences with a typed default. Lists are stored as semicolon-joined
 * strings, and body measurements are read as strings and parsed to float.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.preference.AbstractPreferenceWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreference extends AbstractPreferenceWrapper {

    /**
     * Key names shared by the save and get methods below; each save and its matching getter must
     * use the same key and the same value type.
     */
    public static class Constants {

        /** 是否是第一次进入登录界面 */
        public static final String SHOWINFODIALOG = "showInfoDialog";

        /** 血压仪自动播放语音的开关的标志 */
        public static final String ACCOUNT_FLAG_NATIVE_BP_AUTOPLAY = "account_flag_bp_autoplay";

        /** 同步时钟的主键Key */
        public static final String NAME_FIELD_CLOCK_PRIMARY_ID = "clock_primary_id";

        /** 孕周 */
        public static final String PREGNANCY_STAGE_GUIDE = "pre_stage_guide";

        /** 是否填写过问卷 */
        private static final String PRE_FILL_IN_QUESTIONNAIRE = "pre_fill_in_questionnaire";

        /** 账户的标记字段Key */
        public static final String ACCOUNT_FLAG = "account_flag";

        /** 血糖监测的指标选项 */
        public static final String CHECKED_CHECKTYPES = "checked_checktypes";

        /** 血压仪版本是否仅显示一次 */
        public static final String ACCOUNT_FLAG_PERFECT_VERSION = "account_flag_perfect_version";

        public static final String ACCOUNT_ISBORN = "account_isborn";

        /** 预产期的日期 */
        public static final String PREBORNDAY = "prebornday";

        /** 是否患有糖尿病 */
        public static final String SICK_DIABETES = "sick_diabetes";

        /** 用户个人体检信息保存的key */
        public static final String CHECKED_INSPECTS = "checked_inspect";

        /** 孕妈个人中心的背景Key Value为uri的str字符串 */
        public static final String PREGNANCY_BACKGROUND = "pregnancy_background";

        /** 孕妈每次记录孕周都保存当前的体重 */
        public static final String PREGNANCY_WEIGHT = "pregnancy_weight";

        /** 身高 */
        public static final String TALL = "tall";
        /** 体重 */
        public static final String WEIGHT = "weight";

        /**
         * Read by getBabyBirthday as a string; the stored value is expected to arrive through
         * saveBodyState, since no dedicated setter in this class writes it.
         */
        public static final String BABYBIRTHDAY = "pregnancy_birthday";

        /** pregnancy mom and baby change shown by week */
        public static final String PREGNANCY_MOM_CHANGE_SHOWN_WEEK = "pregnancy_mom_change_shown_week";
        /** pregnancy mom and baby change shown by url */
        public static final String PREGNANCY_MOM_CHANGE_SHOWN_URL = "pregnancy_mom_change_shown_url";

        /** 孕育首页的宝宝从准妈妈状态切换到宝宝状态，记录切换的时间 */
        public static final String PREGNANCY_HOME_DATE_MILLIS = "pregnancy_home_date_millis";

        /** 孕育首页切换到宝宝状态的标志 */
        public static final String PREGNANCY_HOME_BABY_FROM_BORN = "FROM_PREBORN";

        /** 妈妈说 */
        public static final String PREGNANCY_HOME_MOM_DESC = "mom_desc";

        public static final String PREGNANCY_HOME_BABY_DESC = "baby_desc";

        public static final String PREGNANCY_HOME_BABY_HEIGHT = "baby_height";

        public static final String PREGNANCY_HOME_BABY_WEIGHT = "baby_weight";

        /** 标记账户的性别，其实是为了备孕状态设置的，备孕状态时有些数据问卷中没有，若是没有的需要记录一下。 */
        public static final String ACCOUNT_GENDER = "account_gender";

    }

    // 标志当前版本的标签
    private static final String KEY_TAG_VERSION = "KEY_TAG_VERSION";

    /**
     * Account that the store name is bound to; while null, setupPreferenceName follows whichever
     * account AccountProxy reports as current at that moment.
     */
    private Account mAccount;

    // AbstractPreferenceWrapper

    @Override
    protected Context setupContext() {
        return CloudApplication.getInstance().getApplicationContext();
    }

    /**
     * Builds the store name as package name, then "_account.configuration.", then the account id,
     * so each account id gets its own store name; for id 42 this gives
     * "<package>_account.configuration.42".
     */
    @Override
    protected String setupPreferenceName() {
        StringBuilder builder = new StringBuilder();
        builder.append(setupContext().getPackageName());
        builder.append("_account.configuration.");
        // With no pinned account and no current account there is no id to name the store by, so
        // the call fails with IllegalArgumentException rather than building a name without an id.
        if (mAccount == null) {
            Account account = AccountProxy.getInstance().getCurrentAccount();
            if (account == null) {
                throw new IllegalArgumentException("account is null");
            }
            builder.append(account.getId());
        } else {
            builder.append(mAccount.getId());
        }
        return builder.toString();
    }

    /**
     * Shared singleton; getInstance creates it on first use, and unInit clears the reference so
     * the next getInstance call builds a fresh object with mAccount null again.
     */
    protected static AccountPreference instance;

    private AccountPreference() {
        mAccount = null;
    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances.
     */
    public synchronized static AccountPreference getInstance() {
        if (instance == null) {
            instance = new AccountPreference();
        }
        return instance;
    }

    public void unInit() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Pins the store name to this account instead of the current one; passing null returns to
     * following AccountProxy.
     */
    public void setAccount(Account account) {
        this.mAccount = account;
    }

    /**
     * Copies each health record's profile key and value into one map and saves it in a single
     * call; a null list saves nothing.
     */
    public void saveBodyState(List<QAHealth> healths) {
        if (healths != null) {
            HashMap<String, Object> hashMap = obtainMap();
            for (QAHealth health : healths) {
                hashMap.put(health.getProfileidKey(), health.getProfileidValue());
            }
            saveToPreferences(hashMap);
        }
    }

    /**
     * Copies every entry of the account's exts JSON as-is into the map. If a JSONException occurs,
     * copying stops, but the entries gathered so far are still saved.
     */
    public void saveBodyState(Account account) {

        JSONObject json = account.getExtsJSON();

        HashMap<String, Object> bodyMap = obtainMap();

        if (json.length() > 0) {
            Iterator<String> iterator = json.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bodyMap.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        saveToPreferences(bodyMap);
    }

    /**
     * Defaults to true, so the info dialog counts as due until saveDialogAppear(false) has been
     * stored.
     */
    public boolean getDialogAppear() {
        return getFromPreferences(Constants.SHOWINFODIALOG, true);
    }

    public void saveDialogAppear(boolean appear) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.SHOWINFODIALOG, appear);
        saveToPreferences(map);
    }

    /** 用于记录当前的孕周信息界面是否第一次打开，用于界面的切换 */
    public void saveStageGuideFlag() {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.PREGNANCY_STAGE_GUIDE, true);
        saveToPreferences(map);
    }

    /** 在孕妈首页的跳转情况加入对该 Flag 的判读 */
    public boolean isStageGuideFlag() {
        return getFromPreferences(Constants.PREGNANCY_STAGE_GUIDE, false);
    }

    // 此处需要注意，由于涉及到记录的问题，需要几种情况考虑进去。

    /**
     * 账户标志 1、首次登陆 未填写调查问卷 <br>
     * 2、填写完毕调查问卷 <br>
     * 3、完成任务 妈妈说
     *
     * @param flag
     */
    public void saveAccountFirstLoginFlag(int flag) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.PRE_FILL_IN_QUESTIONNAIRE, flag);
        saveToPreferences(map);
    }

    /**
     * Defaults to -1, which lies outside the documented flags 1 to 3, so callers can tell "never
     * saved" apart from a real state.
     */
    public int getAccountFirstLoginFlag() {
        return getFromPreferences(Constants.PRE_FILL_IN_QUESTIONNAIRE, -1);
    }

    /**
     * Reads an int under any caller-supplied key, defaulting to 1 rather than -1.
     */
    public int getAccountFirstLoginFlag(String key) {
        return getFromPreferences(key, 1);
    }

    /**
     * 保存账户标志位
     *
     * @param flag
     */
    public void saveAccountFlag(int flag) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.ACCOUNT_FLAG, flag);
        saveToPreferences(map);
    }

    /**
     * Joins entries with a trailing ";" after each, so ["a","b"] is stored as "a;b;" and an empty
     * list as "".
     */
    public void saveCheckedCheckType(List<String> checkTypes) {
        HashMap<String, Object> map = obtainMap();
        StringBuilder builder = new StringBuilder("");
        for (String str : checkTypes) {
            builder.append(str);
            builder.append(";");
        }
        map.put(Constants.CHECKED_CHECKTYPES, builder.toString());
        saveToPreferences(map);
    }

    public List<String> getCheckedCheckType() {
        String temp = getFromPreferences(Constants.CHECKED_CHECKTYPES, "");
        List<String> checkTypesId = new ArrayList<>();
        // The stored string must contain ";". "a;b;" splits to ["a","b"] because String.split
        // drops trailing empty strings, while "" or a string with no separator yields an empty
        // list.
        if (!TextUtils.isEmpty(temp) && temp.contains(";")) {
            String[] splited = temp.split(";");
            for (String str : splited) {
                checkTypesId.add(str);
            }
        }
        return checkTypesId;
    }

    /**
     * Same ";"-joined format as saveCheckedCheckType, but stored under the inspection key.
     */
    public void saveCheckedInspectType(List<String> checkTypes) {
        HashMap<String, Object> map = obtainMap();
        StringBuilder builder = new StringBuilder("");
        for (String str : checkTypes) {
            builder.append(str);
            builder.append(";");
        }
        map.put(Constants.CHECKED_INSPECTS, builder.toString());
        saveToPreferences(map);
    }

    public List<String> getCheckedInspectType() {
        String temp = getFromPreferences(Constants.CHECKED_INSPECTS, "");
        List<String> checkTypesId = new ArrayList<>();
        if (!TextUtils.isEmpty(temp) && temp.contains(";")) {
            String[] splited = temp.split(";");
            for (String str : splited) {
                checkTypesId.add(str);
            }
        }
        return checkTypesId;
    }

    /**
     * Default is 5 when no account flag has been saved.
     */
    public int getAccountFlag() {
        return getFromPreferences(Constants.ACCOUNT_FLAG, 5);
    }

    /**
     * 读取是否患有糖尿病的状态
     *
     * @param defaultValue
     *            true 对应 "y"，false 对应 "n"
     * @return
     */
    public boolean getSickDiabetes(boolean defaultValue) {
        // Lower-cases the stored text with Locale.CHINA and compares it with "y". A stored "Y" or
        // "y" gives true and any other text gives false. With nothing stored, the defaultValue
        // argument is turned into "y" or "n" first.
        return TextUtils.equals("y", getFromPreferences(Constants.SICK_DIABETES, defaultValue ? "y" : "n").toLowerCase(Locale.CHINA));
    }

    /**
     * 保存血压等丝期自动播放标志
     *
     * @param isAuto
     */
    public void saveNativeBpAutoPlay(boolean isAuto) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.ACCOUNT_FLAG_NATIVE_BP_AUTOPLAY, isAuto);
        saveToPreferences(map);
    }

    public boolean getNativeBpAutoPlay(boolean isAuto) {
        return getFromPreferences(Constants.ACCOUNT_FLAG_NATIVE_BP_AUTOPLAY, isAuto);
    }

    /**
     * 保存血压等丝期语音播报仅显示一次
     *
     * @param isAuto
     */
    public void savePrefaceDialogVersion(int isAuto) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.ACCOUNT_FLAG_PERFECT_VERSION, isAuto);
        saveToPreferences(map);
    }

    /**
     * The default of 1 makes this false until a value of 0 or less is saved;
     * savePrefaceDialogVersion(0) makes it true, and saving 1 makes it false again.
     */
    public boolean getPrefaceDialogVersionCanDisplay() {
        return getFromPreferences(Constants.ACCOUNT_FLAG_PERFECT_VERSION, 1) <= 0;
    }

    /**
     * 通过该参数来判定当前闹钟集合的号码 主要是用于当前的显示列表选中哪一项的条目
     *
     * @param id
     */
    public void saveCurrentClockId(int id) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.NAME_FIELD_CLOCK_PRIMARY_ID, id);
        saveToPreferences(map);
    }

    /**
     * Default -1 means no clock entry has been chosen yet.
     */
    public int getCurrentClockId() {
        return getFromPreferences(Constants.NAME_FIELD_CLOCK_PRIMARY_ID, -1);
    }

    public void savePregnancyBackground(Uri uri) {
        HashMap<String, Object> map = obtainMap();
        // A null Uri is stored as "", which getPregnancyBackgroundUri turns back into null, so
        // null survives the round trip.
        map.put(Constants.PREGNANCY_BACKGROUND, uri != null ? uri.toString() : "");
        saveToPreferences(map);
    }

    public Uri getPregnancyBackgroundUri() {
        String uriString = getFromPreferences(Constants.PREGNANCY_BACKGROUND, "");
        return !TextUtils.isEmpty(uriString) ? Uri.parse(uriString) : null;
    }

    /**
     * Empty or missing text gives 0f; otherwise Float.valueOf parses it, so "52.5" gives 52.5f and
     * non-numeric text throws NumberFormatException.
     */
    public float getPregnancyWeight() {
        String weight = getFromPreferences(Constants.PREGNANCY_WEIGHT, "");
        return TextUtils.isEmpty(weight) ? 0f : Float.valueOf(weight);
    }

    public float getHeight() {
        String height = getFromPreferences(Constants.TALL, "");
        return TextUtils.isEmpty(height) ? 0f : Float.valueOf(height);
    }

    public float getWeight() {
        String weight = getFromPreferences(Constants.WEIGHT, "");
        return TextUtils.isEmpty(weight) ? 0f : Float.valueOf(weight);
    }

    /**
     * Only prebornDay is written, always under Constants.PREBORNDAY.
     */
    public void saveAccountPrebornday(String prebornKey, String prebornDay) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.PREBORNDAY, prebornDay);
        saveToPreferences(map);
    }

    public String getPrebornday() {
        return getFromPreferences(Constants.PREBORNDAY, "");
    }

    public String getBabyBirthday() {
        return getFromPreferences(Constants.BABYBIRTHDAY, "");
    }

    public void saveAccountMomChangeDetailData(String shownWeek, String dataUrl) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.PREGNANCY_MOM_CHANGE_SHOWN_WEEK, shownWeek);
        map.put(Constants.PREGNANCY_MOM_CHANGE_SHOWN_URL, dataUrl);
        saveToPreferences(map);
    }

    /**
     * @return index 0 shownWeek index 1 dataUrl
     */
    public String[] getAccountMomChangeDetailData() {
        String[] info = new String[2];
        info[0] = getFromPreferences(Constants.PREGNANCY_MOM_CHANGE_SHOWN_WEEK, "");
        info[1] = getFromPreferences(Constants.PREGNANCY_MOM_CHANGE_SHOWN_URL, "");
        return info;
    }

    /**
     * Reads the current week and URL first and pairs each key with its stored value in a new map
     * before handing it to removeFromPreferences.
     */
    public void removeAccountMomChangeDetailData() {
        HashMap<String, Object> map = new HashMap<>();
        String[] preset = getAccountMomChangeDetailData();
        map.put(Constants.PREGNANCY_MOM_CHANGE_SHOWN_WEEK, preset[0]);
        map.put(Constants.PREGNANCY_MOM_CHANGE_SHOWN_URL, preset[1]);
        removeFromPreferences(map);
    }

    public void saveAccountPregHomeDateMills(long mills) {
        HashMap<String, Object> map = obtainMap();
        map.put(Constants.PREGNANCY_HOME_DATE_MILLIS, mills);
        saveToPreferences(map);
    }

    public long getAccountPregHomeDateMills() {
        // Default 0, the epoch millisecond value, when no switch time has been recorded.
        return getFromPreferences(Constants.PREGNANCY_HOME_DATE_MILLIS, 0l);
    }

    /**
     * 移除孕育首页切换到宝宝状态时记录的时间
     */
    public void removeAccountPregHomeDateMills() {
        // Pairs the key with its currently stored millis, read first, before passing the map to
        // removeFromPreferences.
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.PREGNANCY_HOME_DATE_MILLIS, getAccountPregHomeDateMills());
        removeFromPreferences(map);
    }

    public void saveAccountPregGender(int gender) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.ACCOUNT_GENDER, gender);
        saveToPreferences(map);
    }

    /**
     * Default -1 when no gender has been recorded for the account.
     */
    public int getAccountPregGender() {
        return getFromPreferences(Constants.ACCOUNT_GENDER, -1);
    }

    public void saveAccountIsBorn(boolean isBorn) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.ACCOUNT_ISBORN, isBorn);
        saveToPreferences(map);
    }

    public boolean getAccountIsBorn() {
        return getFromPreferences(Constants.ACCOUNT_ISBORN, false);

    }

    public void saveTagVersion(String version) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TAG_VERSION, version);
        saveToPreferences(map);
    }

    /**
     * Default is the string "-1", not a number, so callers compare version tags as text.
     */
    public String getTagVersion() {
        return getFromPreferences(KEY_TAG_VERSION, "-1");

    }

}
