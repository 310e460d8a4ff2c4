/*
 * Loads urinalysis records for the result-details screen and starts sharing one of them. A local
 * UrinalysisCache answers lookups by measure UID and is kept bound to the controller's current
 * account. getNearlyRecord queries the server through GetRecordTask and turns the JSON "down"
 * array into Urinalysis objects for the callback. doShare reloads the record from the cache,
 * checks connectivity and the record ID, stores the record in TemporaryData and hands off to
 * UlsSingleShare.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.urinalysis.UrinalysisResultDetailsFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrinalysisResultDetailsController extends AbstractController<UrinalysisCache> implements
        IShareOperator<Urinalysis> {

    @Override
    protected Fragment createFragment(int index) {
        // Calls the base method for its side effects, then ignores index, so every index gets a
        // new UrinalysisResultDetailsFragment.
        super.createFragment(index);
        return new UrinalysisResultDetailsFragment();
    }

    public UrinalysisResultDetailsController() {
        // Binds the account that is current when the controller is built; later switches arrive
        // through onAccountChanged.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected UrinalysisCache createCache() {
        return new UrinalysisCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // Keeps the cache on the same account as the controller, so queryForMeasureUID searches
        // the new account's records.
        getCache().setAccountAttached(account);
    }

    /**
     * @param measureUID
     */
    public Urinalysis getMeasureUrinalysis(String measureUID) {
        return getCache().queryForMeasureUID(measureUID);
    }

    /**
     * 获取最近的测量记录
     *
     * @param account
     * @param contactPerson (如果为空，则用该user　token访问服务器的接口)
     * @param ba
     */
    public void getNearlyRecord(final Account account, ContactPerson contactPerson, Urinalysis ba,
            final ITaskCallback callback) {
        // Stays null when no contact person is given.
        Integer contactPersonId = null;
        if (contactPerson != null) {
            contactPersonId = contactPerson.getContactPersonID();
        }

        // ba must not be null. Its measure time is formatted by TimeUtils, prefixed with "-" and
        // passed as the query's time argument.
        String time = "-" + TimeUtils.getYYYYMMDDHHMMSS(ba.getMeasureTime());

        GetRecordTask task = new GetRecordTask(account.getAccessToken(),
                "ua", time, null, null, 3, null, "desc ",
                contactPersonId);
        task.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(final int taskId, final BaseResult result)
            {
                super.onPostExecute(taskId, result);

                // With a null callback the base host still runs its own handling, but the result
                // is dropped.
                if (null == callback) {
                    return;
                }

                switch (result.getErrorCode()) {
                    case 0:
                        // Error code 0 counts as success, and the result is cast to
                        // NetworkClientResult to read the JSON response.
                        NetworkClientResult clientResult = (NetworkClientResult) result;
                        JSONObject jo = clientResult.getResponseResult();
                        JSONArray jarray;
                        List<Urinalysis> list = null;
                        try {
                            jarray = jo.getJSONArray("down");
                            list = Urinalysis.createUrinalysisList(jarray, account);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onComplete(result.getErrorCode(), list);
                        break;
                    default:
                        // Any nonzero code reaches the callback with a null list.
                        callback.onComplete(result.getErrorCode(), null);
                        break;
                }
            }

        });
        task.execute();

    }

    @Override
    public void doShare(final Context context, HashMap<String, Urinalysis> shareData,
            ITaskCallback callback) {
        // shareData must hold a Urinalysis under its class-name key. Only its measure UID is used;
        // the full record is reloaded from the cache.
        Urinalysis mUrinalysis = shareData.get(Urinalysis.class.getName());
        Urinalysis data = getMeasureUrinalysis(mUrinalysis.getMeasureUID());
        // Connectivity is checked first, so an offline device reports code 18100 even when the
        // record has no ID.
        if (!NetUtil.isConnect(context)) {
            callback.onComplete(18100, null);
            return;
        }
        // UlsSingleShare passes the record ID to its share task, so a record without one reports
        // code 18101 and is not shared.
        if (data.getRecordID() == null) {
            callback.onComplete(18101, null);
        } else {
            // These entries hand the record to UlsSingleShare, whose preLoad reads it back under
            // the same key, so they are saved before that share object is created.
            TemporaryData.save(Urinalysis.class.getName(), data);
            TemporaryData.save("share_type", 0);

            TemporaryData.save("measure_type", "ua");
            new UlsSingleShare(context).doShare();
        }
    }

}
