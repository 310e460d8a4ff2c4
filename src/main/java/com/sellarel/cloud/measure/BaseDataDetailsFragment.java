/*
 * Base for a project's detail fragment. When attached, it fills in the current account, creates
 * the measure module named by mModuleClazzName, and takes that module's cache controller unless a
 * subclass already set one. The contact person comes from TemporaryData under
 * AbstractMeasureResultDetailFragment.KEY_CP, or is built from the account, and the activity is
 * finished when neither exists. checkParams then logs an error for each piece still missing, but
 * does not stop the fragment. Unlike AbstractMeasureResultDetailFragment, it sets no activity
 * flags and gives the built contact no defaults for gender, height or birthday.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

/**
 * 其他监测项目只需要继承这个类，并实现其方法，即可完成属于该项目的详情fragment的定制
 */
public abstract class BaseDataDetailsFragment extends BaseFragment {

    /**
     * 当前操作的账户
     */
    protected Account mAccount;

    /**
     * 当前页面联系人信息，通过TemporaryData传值
     */
    protected ContactPerson mContactPerson;

    /**
     * 当前操作的模块
     */
    protected CloudMeasureModule<?> mModule;
    /**
     * Subclasses must set this before onAttach runs; while it is empty, no module is created, and
     * controller stays null unless set directly.
     */
    protected String mModuleClazzName;
    /**
     * 当前操作的模块对应的控制器
     */
    protected AbstractController<?> controller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //获取用户相关的
        mAccount = AccountProxy.getInstance().getCurrentAccount();

        // 根据模块类名创建模块
        if (!TextUtils.isEmpty(mModuleClazzName))
            mModule = CloudMeasureModuleCentreRoot.getInstance().create(mAccount, mModuleClazzName, true);

        // A controller that a subclass assigns before onAttach is kept; the module's cache
        // controller is only used to fill a gap.
        if (controller == null && mModule != null)
            controller = mModule.getCacheController();

        /**
         * 获取当前联系人信息
         */
        if (TemporaryData.containsKey(AbstractMeasureResultDetailFragment.KEY_CP))
            mContactPerson = (ContactPerson) TemporaryData.get(AbstractMeasureResultDetailFragment.KEY_CP);
        else if (mAccount != null) {
            // Built from the account, so this page shows the owner's own data when no contact was
            // passed.
            mContactPerson = new ContactPerson();
            mContactPerson.setContactPersonID(mAccount.getId());
            mContactPerson.setBelongAccount(mAccount);
            mContactPerson.setNickname(mAccount.getNickname());
            mContactPerson.setHeadPortraits(mAccount.getHeadPortRait());
        } else
            getActivity().finish();

        // Runs after all assignments so that it reports the final state; a missing piece is only
        // logged and the fragment goes on.
        checkParams();

    }

    /**
     * 检测是否相关条件是否正常
     */
    private void checkParams() {
        if (mAccount == null)
            Log.e(getClass().getSimpleName(), "检测到当前页面账号为空，请检查是否需要账号的支持");

        if (mModule == null)
            Log.e(getClass().getSimpleName(), "检测到当前页面模块为空，请检查需要模块");

        if (controller == null)
            Log.e(getClass().getSimpleName(), "检测到当前页面未注册控制器，请检查是需要控制器");

        if (mContactPerson == null)
            Log.e(getClass().getSimpleName(), "检测到当前页面联系人为空，请检查传值");
    }

    /**
     * 判断联系人是否为当前账号本人
     */
    protected boolean isOtherPage() {
        // Returns true only when both objects are present and the contact's ID equals the account
        // ID, that is, when the contact is the account owner.
        if (mContactPerson != null && mAccount != null
                && mContactPerson.getContactPersonID().equals(mAccount.getId())) {
            return true;
        }
        return false;
    }
}
