/*
 * Works out whose measure data a result-detail fragment shows and tells the host
 * MeasureDataActivity about it. When attached, it takes the current account and a contact person,
 * either passed through TemporaryData under KEY_CP or built from the account itself. If the
 * contact is not the account owner, it sets the activity's "from history" and "other person's
 * details" flags. It also reads the measure UID from the fragment arguments. The "from history"
 * flag is restored from saved state in onActivityCreated and reset to false in onDestroyView, so
 * it lasts only as long as this view.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.BundleUtil;
import com.sellarel.framework.util.NumberUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

public abstract class AbstractMeasureResultDetailFragment extends BaseFragment {

    public static final String KEY_CP = "key_cp";
    /**
     * 当前的监测记录详情页面是否是从历史记录点击打开的
     */
    public final static String KEY_FIELD_IS_CLICK_FROM_HISTORY = "key_field_is_click_from_history";

    public MeasureDataActivity mdActivity;

    /**
     * 当前操作的账号
     */
    protected Account account;
    /**
     * 当前查看详情的监测数据的拥有者
     */
    protected ContactPerson cp;

    /**
     * 监测数据的Uid
     */
    protected String measureUid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host activity is a MeasureDataActivity;
        // every later step uses mdActivity.
        mdActivity = (MeasureDataActivity) activity;

        account = AccountProxy.getInstance().getCurrentAccount();

        if (TemporaryData.containsKey(KEY_CP)) {
            cp = (ContactPerson) TemporaryData.get(KEY_CP);
            // Treats the data as another person's when the account is null, cp is null, cp has no
            // ID, or the ID differs from the account's. For example, with contact ID 7 and account
            // ID 7, neither flag is touched and both keep their earlier values.
            if (account == null || cp == null || cp.getContactPersonID() == null || !cp.getContactPersonID().equals(account.getId())) {
                //说明此次为查看他人的信息
                mdActivity.setClickFromHistoryFragment(true);

                //设置获取他人数据
                mdActivity.setOtherResultDetails(true);
            }
        } else {
            // Without a passed contact, the page always shows the account owner's own data, so the
            // "other person" flag is cleared here.
            mdActivity.setOtherResultDetails(false);
            if (account != null) {
                cp = new ContactPerson();
                cp.setContactPersonID(account.getId());
                cp.setBelongAccount(account);
                cp.setNickname(account.getNickname());
                cp.setHeadPortraits(account.getHeadPortRait());
                cp.setGender(account.isMale() == null ? false : account.isMale());
                // Gender, height and birthday get fixed fallback values when the account lacks
                // them, so the built contact never carries nulls in those fields.
                cp.setHeight(NumberUtil.isInvalid(account.getTall()) ? "165" : String.valueOf(account.getTall()));
                cp.setBirthday(account.getBirthday() == null ? "1990-01-01" : TimeUtils.DATE_FORMAT_DATE.format(account.getBirthday()));
            } else {
                // With no account there is nothing to show, so the activity is closed and cp stays
                // null; the measure UID below is still read.
                getActivity().finish();
            }
        }

        if (BundleUtil.containsKey(getArguments(), "measureUID"))
            measureUid = getArguments().getString("measureUID");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a first creation there is no saved state, so the flag set in onAttach stays as it is.
        if (BundleUtil.isNull(savedInstanceState))
            return;

        mdActivity.setClickFromHistoryFragment(savedInstanceState.getBoolean(
                KEY_FIELD_IS_CLICK_FROM_HISTORY, false));
    }

    /**
     * 监测数据有效性的判断依据
     */
    protected boolean isValid(BaseMeasureData data) {
        // Only a null check here; subclasses can override it with a stricter rule for their kind
        // of data.
        return data != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 统一在这里清除
        mdActivity.setClickFromHistoryFragment(false);

    }
}
