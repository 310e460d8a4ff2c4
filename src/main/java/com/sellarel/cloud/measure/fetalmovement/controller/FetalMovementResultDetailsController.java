/*
 * Controls the fetal-movement result details screen: it builds the details fragment, looks up
 * records in a cache tied to the current account, and drives sharing of one record. doShare takes
 * the record passed in under the FetalMovement class-name key and re-reads it from the cache by
 * measure UID. It then checks the network and the record ID. If either check fails it reports an
 * error code, and for a missing record ID it also asks the device module's cache controller for
 * new items. Otherwise it stores the share data in TemporaryData and hands off to
 * FetalMovementShare, which reads the record back under the same key. getNearlyRecord separately
 * queries the server for records relative to a measure time.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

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
import com.sellarel.cloud.measure.fetalmovement.FetalMovementResultDetailsFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.measure.fetalmovement.share.external.FetalMovementShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FetalMovementResultDetailsController extends AbstractController<FetalMovementCache> implements IShareOperator<FetalMovement> {

    protected CloudMeasureModule<?> mModule;

    @Override
    protected Fragment createFragment(int fragmentType) {

        Fragment based;
        // Type 4098 gets the details fragment. Any other type goes to the superclass, so the base
        // fragments stay available.
        switch (fragmentType) {

            case 4098:
                based = new FetalMovementResultDetailsFragment();
                break;
            default:
                based = super.createFragment(fragmentType);
                break;
        }
        return based;
    }

    public FetalMovementResultDetailsController() {
        // The current account is attached at construction. doShare later reads it back with
        // getAccountAttached to obtain the measure module.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        this.setAccountAttached(account);
    }

    @Override
    protected FetalMovementCache createCache() {
        // The cache gets the current account separately, read again when the cache is created.
        FetalMovementCache cache = new FetalMovementCache();
        Account account = AccountProxy.getInstance().getCurrentAccount();
        cache.setAccountAttached(account);
        return cache;
    }

    public FetalMovement getMeasureFetalMovement(String measureUID) {
        // Returns null when no cached row matches the UID, a case doShare handles.
        return getCache().queryForMeasureUID(measureUID);
    }

    @Deprecated
    public void getNearlyRecord(Account account, final FetalMovement unique, final ITaskCallback callback) {

        GetRecordTask getRecordTask;
        // Requests "fm" records with a time argument made of "-" and the formatted measure time, a
        // count of 3 and the order "desc ", with the other arguments null.
        getRecordTask = new GetRecordTask(account.getAccessToken(), "fm", "-" + TimeUtils.getYYYYMMDDHHMMSS(unique.getMeasureTime()), null, null, 3, null, "desc ", null);
        getRecordTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int taskType, BaseResult result) {
                // The base TaskHost handling runs first; with no callback, the result is then
                // ignored.
                super.onPostExecute(taskType, result);
                List<FetalMovement> list;
                if (callback != null) {
                    switch (result.getErrorCode()) {
                        case 0:
                            // On error code 0 the result is cast to NetworkClientResult and its
                            // "down" array is parsed with the current account. If parsing throws,
                            // the callback still gets code 0 but a null list, so callers must
                            // accept a null list on success.
                            JSONObject jsonObj = ((NetworkClientResult) result).getResponseResult();
                            try {
                                list = FetalMovement.createFetalMovementList(jsonObj.getJSONArray("down"), AccountProxy.getInstance().getCurrentAccount());
                            } catch (Exception e) {
                                list = null;
                                e.printStackTrace();
                            }

                            callback.onComplete(result.getErrorCode(), list);
                            break;
                        default:
                            // Any nonzero code is passed through with a null list.
                            callback.onComplete(result.getErrorCode(), null);
                            break;
                    }
                }
            }

        });
        getRecordTask.execute();

    }

    @Override
    public void doShare(final Context context, HashMap<String, FetalMovement> data, final ITaskCallback taskCallback) {


        // Precondition: data holds an entry under the FetalMovement class name, or data.get
        // returns null and this line throws. Only that entry's measure UID is used; the record
        // shared is the cached copy.
        FetalMovement fetalMovement = getMeasureFetalMovement(data.get(FetalMovement.class.getName()).getMeasureUID());
         /*
         * 1.要求已经有网络
		 */
        if (!NetUtil.isConnect(context)) {
            // Without a network, code 18100 is reported and nothing else happens.
            taskCallback.onComplete(18100, null);
            return;
        }

		/*
         * 2.要求有recordid再分享
		 */
        if (fetalMovement == null || fetalMovement.getRecordID() == null) {
            // Code 18101 is reported before the refresh below starts. The callback therefore says
            // nothing about whether the refresh succeeds.
            taskCallback.onComplete(18101, null);

            // The module is obtained for the attached account and the FM device, and kept in
            // mModule. Its cache controller must be an AbstractUsePagingTaskCacheController, or
            // the cast throws ClassCastException.
            mModule = CloudMeasureModuleCentreRoot.getInstance().obtain(getAccountAttached(),MCloudDevice.FM);
            final AbstractUsePagingTaskCacheController<?, ?, ?> controller = (AbstractUsePagingTaskCacheController<?, ?, ?>) mModule.getCacheController();
			/*
             * 3.获取新的record
			 */
            controller.getNewItemsFromServer(null, null, new TaskHost() {

            });
            // No share happens on this path. A record ID brought in by the refresh only takes
            // effect on a later doShare call.
            return;

        }

		/*
         * 4.开始分享
		 */
        accurateShare(context, fetalMovement);

    }

    private void accurateShare(final Context context, FetalMovement fetalMovement) {

        // The record, share_type 0 and the FM tag are saved before the share object is created and
        // runs, so FetalMovementShare can read the record back under this key.
        TemporaryData.save(FetalMovement.class.getName(), fetalMovement); //这个是要分享的胎动
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", MCloudDevice.FM.getTag());
        FetalMovementShare fetalMovementShare = new FetalMovementShare(context);
        fetalMovementShare.doShare();

    }


}
