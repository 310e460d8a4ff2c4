/*
 * Builds check-list records for the current account and also fetches the check-list list from the
 * server. obtainCheckList runs a request task behind a progress dialog, reads the "root" JSON
 * array into CheckFactor objects and passes them to the callback. The two create methods fill a
 * new CheckListFactor with a fresh UID, the account, the date, the location and flags 1001 and 1,
 * then flush it into the check-list module's cache. That flush does not upload the attached file,
 * which is sent separately.
 */
package com.sellarel.cloud.archive.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.archive.cache.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.AcquireCheckListTask;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListAddController {

    /**
     * 请求检查单列表
     *
     * @param context
     * @param date
     * @param source
     * @param callback
     */
    public static void obtainCheckList(final Context context, final String date, String source, final ITaskCallback callback) {
        // The dialog text is shown while the request runs; date and source are passed unchanged to
        // the task.
        AcquireCheckListTask task = new AcquireCheckListTask(new CustomDialogProgress(context, "列表请求中"), date, source);
        task.setTaskHost(new TaskHost() {
            @Override
            public final void onPostExecute(int taskType, BaseResult result) {
                super.onPostExecute(taskType, result);
                // Code 0 is the success path here; every other code goes to the default branch.
                switch (result.getErrorCode()) {
                    case 0:

                        // On success the result is cast to NetworkClientResult to read its JSON
                        // response.
                        NetworkClientResult ncResult = (NetworkClientResult) result;
                        JSONObject j;
                        j = ncResult.getResponseResult();

                        List<CheckFactor> checkFactors = null;

                        try {
                            // If "root" is missing or is not an array, the JSONException is caught
                            // and the callback is not called at all.
                            checkFactors = CheckFactor.convertJsonArray(j.getJSONArray("root"));

                            if (callback != null)
                                callback.onComplete(result.getErrorCode(), checkFactors);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Any non-zero code reaches the callback with that code and a null list.
                    default:
                        if (callback != null)
                            callback.onComplete(result.getErrorCode(), null);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 保存验血单，Attach并未上传。
     */
    public static CheckListFactor createCheckListByValue(Object... argus) {

        // The arguments are positional: [0] is the List of CheckFactor, [1] the upload file name,
        // [2] the value origin, [3] the Date and [4] the value type. A wrong type throws
        // ClassCastException and fewer than five arguments throws ArrayIndexOutOfBoundsException.
        CheckListFactor factor = new CheckListFactor();

        // 此数据并非测试数据
        factor.setTestCreateData(false);
        // The UID is derived from the current time in milliseconds, so two records created in the
        // same millisecond get UIDs from the same input.
        factor.setMeasureUID(BaseMeasureDataUtil.createUID(System.currentTimeMillis()));
        factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());

        factor.setUploadFile((String) argus[1]);
        factor.setValueOrigin((String) argus[2]);

        // The date is stored as a 14-digit string from year to second; for example, a time of
        // 14:05:09 ends in "140509".
        factor.setValueDate(DateFormat.format("yyyyMMddHHmmss", (Date) argus[3]).toString());

        factor.setValueType((String) argus[4]);
        factor.setAbnormal(0);

        // Action flag 1001 puts the record into the pool that CheckListController logs as the add
        // list on its next sync.
        factor.setStateFlag(1);
        factor.setActionFlag(1001);

        factor.setLocation(CloudLocationClient.getInstance().getLocationParams());

        List<CheckFactor> checkFactors = (List<CheckFactor>) argus[0];

        // invalidate runs before parseCheckList2Json writes the check factors into the record.
        factor.invalidate();
        CheckListFactor.parseCheckList2Json(factor, checkFactors);

        // 写入缓存，并不上传Attachment。
        CheckListModule module = CheckListProxy.getInstance().getCheckModule();
        CheckListCache bloodCache = module.getCacheControllerImpl().getCache();
        // The record is saved to the local cache only; the file named by argus[1] is uploaded
        // separately.
        bloodCache.flush(factor);

        return factor;
    }

    /**
     * Same steps as createCheckListByValue, but the type is fixed to "BINGLI" and no value origin
     * or check-factor JSON is set.
     */
    public static CheckListFactor createBINGLI(String fileName, Date date) {
        CheckListFactor factor = new CheckListFactor();

        factor.setTestCreateData(false);
        factor.setMeasureUID(BaseMeasureDataUtil.createUID(System.currentTimeMillis()));

        factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());

        factor.setUploadFile(fileName);

        factor.setValueDate(DateFormat.format("yyyyMMddHHmmss", date).toString());

        factor.setValueType("BINGLI");
        factor.setAbnormal(0);

        factor.setStateFlag(1);
        factor.setActionFlag(1001);

        factor.setLocation(CloudLocationClient.getInstance().getLocationParams());

        factor.invalidate();

        // 写入缓存，并不上传Attachment。
        CheckListModule module = CheckListProxy.getInstance().getCheckModule();
        CheckListCache bloodCache = module.getCacheControllerImpl().getCache();
        bloodCache.flush(factor);

        return factor;
    }

}
