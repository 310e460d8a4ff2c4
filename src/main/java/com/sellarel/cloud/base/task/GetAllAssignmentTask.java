/*
 * Downloads the task list for an account and turns the JSON reply into Assignment items held in
 * the inherited list. doInBackground first resolves the access token, falling back to the current
 * account from AccountProxy when none was given. In developer mode only, parse then swaps a
 * missing reply for the built-in sample before Assignment.parse runs.
 */
package com.sellarel.cloud.base.task;

import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.mcloud.sync.BaseSyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllAssignmentTask extends BaseSyncTask<Assignment> {

    private Account account;

    public GetAllAssignmentTask(Account account) {
        this.account = account;
    }

    @Override
    protected void parse(JSONObject jsonObject) {

        // Outside developer mode, a null reply goes straight to Assignment.parse.
        if (Config.isDeveloperMode) {

            if (jsonObject == null) {

                // If the sample itself fails to parse, jsonObject stays null and that null is what
                // Assignment.parse receives.
                try {
                    jsonObject = new JSONObject(DEV_JSON);
                    Log.d("espresso", "检测到没有事件，使用默认的模板");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        list = Assignment.parse(jsonObject);
    }

    /**
     * Sample reply with one entry in the system array and one in the custom array, read only by
     * parse above.
     */
    private static final String DEV_JSON =
            "{" +
                    "\"system\": [ " +
                    "{" +
                    "  \"taskid\": 1, \"taskname\":\"产检\",  \"tip\": \"第六次产检，胎位不正要预防\"," +
                    "             \"type\": \"precheck\",\"subtype\": \"precheck6\"," +
                    "  \"progress_total\": 1,\"progress\": 1," +
                    " \"url\":\"http://localhost/mhealth/index.php/app/showTask?taskid=16\",\"isopen\": \"Y\"," +
                    "             \"isfinished\": \"Y\"" +
                    "         }" +
                    "     ]," +
                    "     \"custom\": [{" +
                    "             \"taskid\": 1," +
                    "             \"taskname\": \"服药\"," +
                    "             \"tip\":\"闹钟响叮当，服药不能忘\"," +
                    "             \"isfinished\": \"N\"" +
                    "         }" +
                    "     ]" +
                    " }";


    @Override
    protected BaseResult doInBackground(Void... params) {
        return NetworkClient.getInstance().requestTaskList(getAccessToken());
    }

    private String getAccessToken(){

        // Returned as is when no account can be found, so the request still goes out with this
        // placeholder token.
        String accesstoken="error";
        if(account!=null){
           accesstoken = account.getAccessToken();
            Log.d("espresso","GetAllAssignmentTask-->accesstoken obtained");
        }else{
            Log.e("espresso","检查到account 为空，是否是资源被释放?");
            // The fetched account is stored back in the field, so a later call skips this lookup.
            account = AccountProxy.getInstance().getCurrentAccount();
            if(account==null){
                Log.e("espresso","getCurrentAccount 为空？");
            }
            if(account!=null){
                accesstoken = account.getAccessToken();
            }
            Log.d("espresso","GetAllAssignmentTask-->accesstoken obtained:"+(account!=null));
        }
        return accesstoken;
    }
}
