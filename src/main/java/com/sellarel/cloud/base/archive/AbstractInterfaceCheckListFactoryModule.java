/*
 * Supplies a check-list measurement module's entry points: the get* methods build new add, detail
 * and history fragments on each call, and the to* methods open CheckListContainerActivity with
 * this module's getId() plus an IntentType or record ids. A cache controller is created once at
 * construction through the subclass factory method. setAttachAccount stores the account and
 * forwards it to that controller. A remote upload path is kept alongside for callers to set and
 * read.
 */
package com.sellarel.cloud.base.archive;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.archive.CheckListAddFragment;
import com.sellarel.cloud.archive.CheckListContainerActivity;
import com.sellarel.cloud.archive.CheckListDetailFragment;
import com.sellarel.cloud.archive.CheckListHistoryFragment;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.cloud.base.controller.AbstractBaseIdUseTaskMapCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;

/**
 * 提供检查单模块的添加、详情与历史页面的入口。</br>
 *
 * @param <T> 缓存控制器类型
 */
public abstract class AbstractInterfaceCheckListFactoryModule<T extends AbstractBaseIdUseTaskMapCacheController> extends CloudMeasureModule implements InterfaceCheckInfo {

    /**
     * Public and starts null; nothing in this class assigns it.
     */
    public CheckItemInfo checkItemInfo = null;

    /**
     * 控制对应测量类型的测量缓存信息
     */
    private T controller;
    /**
     * 上传的远程目录。
     */
    private String remotePath;

    /**
     * 创建具体的实现。
     * 该函数是一个简单的工厂方法。而非具体的使用。
     *
     * @return
     */
    @Deprecated
    protected abstract T createCacheControllerImpl();

    @Deprecated
    public T getCacheControllerImpl() {
        return controller;
    }

    /**
     * init() runs inside this constructor, so createCacheControllerImpl is called before the
     * subclass's own field initializers and constructor body have run.
     */
    public AbstractInterfaceCheckListFactoryModule() {
        super();

        init();
    }

    /**
     * 仅在尚未创建时创建controller。
     */
    private void init() {

        if (controller == null) {
            controller = createCacheControllerImpl();
        }

    }


    /**
     * 所有与该设备关联的controller，自动联动该Account
     *
     * @param account
     */
    public void setAttachAccount(Account account) {
        this.account = account;

        // The controller is null if the factory method returned null; then only the module's own
        // account field is updated.
        if (controller != null)
            controller.setAccountAttached(account);

    }

    @Override
    public BaseFragment getAddPage() {
        return new CheckListAddFragment();
    }

    @Override
    public BaseFragment getDetail(String record_Id) {
        return CheckListDetailFragment.getIntance(record_Id);
    }

    @Override
    public void toAddPage(Context context, String bindXml) {
        CheckListContainerActivity.callMe(context, getId(), IntentType.Add);
    }

    @Override
    public void toDetail(Context context, String entityid, String record_id) {
        // TextUtils.equals is null-safe, so a null record_id takes the else branch; only the exact
        // string "no_del" selects the callMe overload with a trailing false.
        if (TextUtils.equals("no_del", record_id)) {
            CheckListContainerActivity.callMe(context, getId(), entityid, record_id, false);
        } else {
            CheckListContainerActivity.callMe(context, getId(), entityid, record_id);
        }

    }

    @Override
    public void toHistory(Context context) {
        CheckListContainerActivity.callMe(context, getId(), IntentType.History);
    }

    @Override
    public BaseFragment getHistory() {
        return new CheckListHistoryFragment();
    }


    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
