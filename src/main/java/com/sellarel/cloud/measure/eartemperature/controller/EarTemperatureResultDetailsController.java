/*
 * Backs the ear-temperature result details screen. It looks up stored records by measure UID, asks
 * the server for the three records before a given measurement, and runs sharing. doShare re-reads
 * the record from the cache by UID. It then reports that there is no network, or starts a server
 * refresh when the record has no server record ID yet, or stores share data in TemporaryData and
 * runs EarTemperatureSingleShare. The cache's account follows account changes through
 * onAccountChanged.
 */
package com.sellarel.cloud.measure.eartemperature.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureResultDetailsFragment;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperatureSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 : 耳温结果详情控制器。
 */

public class EarTemperatureResultDetailsController extends AbstractController<EarTemperatureCache> implements
        IShareOperator<EarTemperature> {

    /**
     * Set only by doShare when the record lacks a server record ID; it holds the module whose
     * cache controller is asked to refresh.
     */
    protected CloudMeasureModule<?> mModule;

    @Override
    protected Fragment createFragment(int type) {
        // The base implementation still runs, but every type gets a new
        // EarTemperatureResultDetailsFragment.
        super.createFragment(type);
        return new EarTemperatureResultDetailsFragment();
    }

    @Override
    protected void onAccountChanged(Account newAccount) {
        super.onAccountChanged(newAccount);
        // Keeps the cache's account in step with the controller's account whenever the account
        // switches.
        getCache().setAccountAttached(newAccount);
    }

    public EarTemperatureResultDetailsController() {
        super();
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected EarTemperatureCache createCache() {
        EarTemperatureCache cache = new EarTemperatureCache();
        return cache;
    }

    /**
     * Whatever queryForMeasureUID returns for an unknown UID is passed straight through.
     */
    public EarTemperature getMeasureEarTemperature(String measureUID) {
        return getCache().queryForMeasureUID(measureUID);
    }

    public Long getFristMeasureTime() {
        return getCache().readFristMeasureTime();
    }

    /**
     * 获取最近的3条数据
     * 
     * @param contactPerson
     * @param earTemperature
     */
    public void getNearlyRecord(final Account account, ContactPerson contactPerson, EarTemperature earTemperature,
            final ITaskCallback callback) {
        // remoteId stays null when no contact is given and is passed to the task as null.
        Integer remoteId = null;
        if (contactPerson != null) {
            remoteId = contactPerson.getContactPersonID();
        }
        // account and earTemperature must be non-null. The query asks for at most 3 records, with
        // "desc " order, taking a "-" prefixed measure time as the time argument.
        GetRecordTask getRecordTask = new GetRecordTask(account.getAccessToken(), "et", "-"
                + TimeUtils.getYYYYMMDDHHMMSS(earTemperature.getMeasureTime()), null, null, 3, null, "desc ", remoteId);
        getRecordTask.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int errorCode, BaseResult message) {
                super.onPostExecute(errorCode, message);
                if (callback != null) {
                    // The switch uses message.getErrorCode(), not the errorCode parameter; when
                    // callback is null, the result is dropped after super runs.
                    switch (message.getErrorCode()) {
                    case 0:
                        // The cast requires the task to deliver a NetworkClientResult on success.
                        JSONObject json = ((NetworkClientResult) message).getResponseResult();
                        List<EarTemperature> list = null;
                        try {
                            // On a JSONException, list stays null, and the callback still receives
                            // code 0 with a null list.
                            list = EarTemperature.createEarTemperatureList(json.getJSONArray("down"), account);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onComplete(message.getErrorCode(), list);
                        break;
                    default:
                        callback.onComplete(message.getErrorCode(), null);
                        break;
                    }
                }
            }
        });
        getRecordTask.execute();
    }

    @Override
    public void doShare(final Context context, HashMap<String, EarTemperature> params, ITaskCallback callback) {
        // 查询耳温的相关信息，因为分享在耳温测量后可能立刻有，导致分享耳温的上传服务器ID为空。
        EarTemperature earTemperature = getMeasureEarTemperature(params.get(EarTemperature.class.getName())
                .getMeasureUID());
        // params must hold a record under EarTemperature's class name whose UID resolves in the
        // cache. If the lookup returns null, this line throws a NullPointerException.
        System.out.println("<<>>#"+earTemperature.getRecordID());
        // When offline, 18100 is reported and neither a refresh nor a share happens.
        if (!NetUtil.isConnect(context)) {
            callback.onComplete(18100, null);
        } else {
            // A record not yet uploaded gets 18101 and a server refresh with no task host; the
            // share itself is not performed in this call.
            if (earTemperature.getRecordID() == null) {
                callback.onComplete(18101, null);
                mModule = CloudMeasureModuleCentreRoot.getInstance().obtain(getAccountAttached(), MCloudDevice.ET);
                AbstractUsePagingTaskCacheController<?, ?, ?> mController = ((AbstractUsePagingTaskCacheController<?, ?, ?>) mModule
                        .getCacheController());
                mController.getNewItemsFromServer(null, null, null);
            } else {
                accurateShare(context, earTemperature);
            }
        }
    }

    private void accurateShare(Context context, EarTemperature earTemperature) {
        // The record, share type 0 and the device tag are saved to TemporaryData before the share
        // operator is built and run.
        TemporaryData.save(EarTemperature.class.getName(), earTemperature);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", MCloudDevice.ET.getTag());
        EarTemperatureSingleShare shareOperator = new EarTemperatureSingleShare(context);
        shareOperator.doShare();
    }
}
