/*
 * Bridges a host app to the cloud account through one shared instance that holds the host's
 * listener, the application context and one set of authorization arguments. The host calls init
 * first, then doAuthorized, which sends the partner data (plus the current access token when a
 * login exists) and merges the server's JSON reply into the stored arguments before reporting them
 * to the listener. perfectAccount and preparedToMeasure later read those same arguments to fill in
 * profile fields, make the account current and open the measuring screen. Request and argument
 * errors after init are reported as numeric codes rather than thrown.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.task.GetAccountTask;
import com.sellarel.cloud.base.task.OpenRequestTask;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.event.EventFinish;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.event.MeasureDataArgs;
import com.sellarel.cloud.bridge.exception.Code;
import com.sellarel.cloud.bridge.exception.InitException;
import com.sellarel.cloud.bridge.exception.OAuthException;
import com.sellarel.cloud.bridge.oauth.AuthorizedParam;
import com.sellarel.cloud.bridge.oauth.AuthorizedState;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedImpl implements IAuthorized {

    /**
     * Created lazily by getInstance, and the constructor is private, so all the state below is
     * shared by every caller.
     */
    private static AuthorizedImpl instance;

    /**
     * Set by init and cleared by unInit; while it is null, the three listen methods drop events
     * silently.
     */
    private IAuthorizedCallBack iAuthorizedCallBack;
    /**
     * Holds the application context, not the caller's, so the singleton does not keep an activity
     * alive.
     */
    private Context mAppContext;
    private boolean isInited = false;
    /**
     * Replaced by doAuthorized, filled from the server reply in mockAuthSuccess and by
     * perfectAccount, and read by parseCurrentAccount and preparedToMeasure.
     */
    private AuthorizedArgs mArgs;

    private AuthorizedImpl() {

    }

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized AuthorizedImpl getInstance() {
        if (instance == null) {
            instance = new AuthorizedImpl();
        }
        return instance;
    }

    // 如果为空，则抛出异常
    private void checkEventArgs(AuthorizedArgs eventArgs)
            throws InitException, OAuthException {

        // A missing listener is treated as an init problem, separate from bad arguments;
        // doAuthorized catches both exceptions and reports them as code 1101.
        if (iAuthorizedCallBack == null) {
            throw new InitException(String.format("checkEventArgs's %s : cannot be empty.",
                    "iAuthorizedCallBack"));
        }

        if (eventArgs == null || eventArgs.isEmpty()) {
            throw new OAuthException(String.format("checkEventArgs's %s : cannot be empty.",
                    "eventArgs"));
        }

    }

    @Override
    public void listenAuthorizedState(AuthorizedArgs eventArgs) {
        // Events that arrive before init or after unInit are discarded without any error.
        if (iAuthorizedCallBack != null) {
            iAuthorizedCallBack.listenAuthorizedState(eventArgs);
        }
    }

    @Override
    public void listenMeasureDataState(MeasureDataArgs eventArgs) {
        if (iAuthorizedCallBack != null) {
            iAuthorizedCallBack.listenMeasureDataState(eventArgs);
        }
    }

    @Override
    public void listenExceptionState(ExceptionDataArgs eventArgs) {
        if (iAuthorizedCallBack != null) {
            iAuthorizedCallBack.listenExceptionState(eventArgs);
        }
    }

    @Override
    public void init(Context context, IAuthorizedCallBack sdkProxy)
            throws InitException {
        if (context == null) {
            throw new InitException(String.format("init's %s : cannot be empty.", "context"));
        }

        if (sdkProxy == null) {
            throw new InitException(String.format("init's %s : cannot be empty.",
                    "sdkProxy"));
        }
        // The fields are assigned only after both checks pass, so a failed init leaves any earlier
        // state unchanged.
        this.iAuthorizedCallBack = sdkProxy;
        this.mAppContext = context.getApplicationContext();
        isInited = true;
    }

    @Override
    public boolean isInit() {
        return isInited;
    }

    @Override
    public boolean isOAuthorized() {
        // Requires init plus non-empty partner data; it does not check whether the server request
        // succeeded.
        return isInit() && mArgs != null
                && !TextUtils.isEmpty(mArgs.getPartnerData());
    }

    @Override
    public void doAuthorized(AuthorizedArgs eventArgs) {

        // Stored before validation, so even rejected arguments replace the previous ones and are
        // what getAuthorizedArgs returns afterwards.
        mArgs = eventArgs;

        try {
            checkEventArgs(eventArgs);

            // 处理数据
            AuthorizedParam param = new AuthorizedParam();
            param.partnerData = eventArgs.getPartnerData();

            // 二次授权，如果当前已经是登录过的，那么传递access_token到next service
            if (AccountProxy.getPermission().isLoginSuccess()
                    && AccountProxy.getInstance().getCurrentAccount() != null) {
                param.accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
                Log.d("BridgeProxy", "检查到当前处于登录状态，授权参数中添加access_token");
            } else {
                Log.d("BridgeProxy", "心云当前处于未登录状态");
            }

            if (param.isReady()) {

                // nextTask
                OpenRequestTask task = new OpenRequestTask(param.partnerData,
                        param.accessToken);
                task.setTaskHost(new TaskHost() {
                    @Override
                    public void onPostExecute(int taskId,
                                              BaseResult baseRequestResult) {
                        super.onPostExecute(taskId, baseRequestResult);
                        // The cast assumes the task delivers a NetworkClientResult. Code 0 merges
                        // its JSON body into mArgs and notifies the listener; any other code is
                        // forwarded with the task's message.
                        NetworkClientResult requestResult = (NetworkClientResult) baseRequestResult;
                        switch (baseRequestResult.getErrorCode()) {
                            case 0:
                                mockAuthSuccess(AuthorizedState.Success,
                                        "success", requestResult.getResponseResult());
                                break;
                            default:
                                listenExceptionState(new ExceptionDataArgs(
                                        baseRequestResult.getErrorCode(),
                                        baseRequestResult.getErrorMessage()));
                                break;
                        }
                    }
                });
                // Results arrive only through onPostExecute above; on this path doAuthorized
                // itself reports nothing.
                task.execute();

            } else {
                listenExceptionState(new ExceptionDataArgs(Code.CODE_MISSING_PARAMS));
            }

        } catch (Exception e) {
            // 错误
            listenExceptionState(new ExceptionDataArgs(1101, e.getMessage()));
        }
    }

    /**
     * Builds an Account from the keys access_token, nickname, syncid, phone and unecode_password
     * and makes it current. syncid must parse as an int, so "42" gives id 42; a missing or
     * non-numeric value makes Integer.parseInt throw, and code 1100 is reported.
     */
    final void parseCurrentAccount(AuthorizedArgs from) {

        Account account = new Account();
        try {
            account.setAccessToken(from.get("access_token"));
            account.setNickname(from.get("nickname"));
            account.setId(Integer.parseInt(from.get("syncid")));
            account.setPhone(from.get("phone"));

            //填充未被加密的密码
            if (!TextUtils.isEmpty(from.get("unecode_password"))) {
                account.setPasswordUnEncoded(from.get("unecode_password"));
            }

            Log.d("BridgeProxy", "username:" + account.getPhone());
            // 这里执行登录成功的操作
            AccountProxy.getInstance().updateCurrentAccount(account);
            AccountProxy.getInstance().launchComponent();

        } catch (Exception e) {
            listenExceptionState(new ExceptionDataArgs(1100, e.getMessage()));
        }
    }

    /**
     * Fetches the profile for the stored access_token, copies it into the arguments, then makes
     * that account current through parseCurrentAccount. The optional callback receives 0 with the
     * result on success, or 11617 for any other error code; in that case the arguments are left
     * unchanged.
     */
    public void perfectAccount(final ITaskCallback callback) {

        // 获取账户信息，如果获取到就直接执行账户登录操作
        Log.d("BridgeProxy", "预先进行完善用户信息");
        GetAccountTask task = new GetAccountTask(getAuthorizedArgs().get("access_token"), null);
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskId,
                                      BaseResult baseRequestResult) {
                super.onPostExecute(taskId, baseRequestResult);
                NetworkClientResult requestResult = (NetworkClientResult) baseRequestResult;
                switch (requestResult.getErrorCode()) {
                    case 0:

                        JSONObject jsonobject = requestResult.getResponseResult();
                        // Each key is copied only when it is present and non-null, so absent
                        // fields keep their earlier values. A JSONException stops further copying,
                        // but the login below still runs with whatever was copied.
                        try {
                            if (jsonobject.has("phone") && !jsonobject.isNull("phone")) {
                                getAuthorizedArgs().put("phone", jsonobject.getString("phone"));
                            }
                            if (jsonobject.has("nickname") && !jsonobject.isNull("nickname")) {
                                getAuthorizedArgs().put("nickname", jsonobject.getString("nickname"));
                            }
                            if (jsonobject.has("gender") && !jsonobject.isNull("gender")) {
                                getAuthorizedArgs().put("gender", jsonobject.getString("gender"));
                            }
                            if (jsonobject.has("birthday") && !jsonobject.isNull("birthday")) {
                                getAuthorizedArgs().put("birthday", jsonobject.getString("birthday"));
                            }
                            if (jsonobject.has("ftp") && !jsonobject.isNull("ftp")) {
                                JSONObject ftp = jsonobject.getJSONObject("ftp");
                                if (ftp.has("password") && !ftp.isNull("password")) {
                                    // The ftp password is stored under unecode_password, the key
                                    // that parseCurrentAccount reads.
                                    getAuthorizedArgs().put("unecode_password", ftp.getString("password"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 用户登录状态重新初始化
                        parseCurrentAccount(getAuthorizedArgs());

                        if (callback != null) {
                            callback.onComplete(0, requestResult);
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onComplete(11617, requestResult);
                        }
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Makes the stored account current, then opens the measuring screen for the device named by
     * the module key. When isWaitForFinish is true, an EventFinish is posted on the default
     * EventBus after the screen is requested.
     */
    public void preparedToMeasure(Context context, boolean isWaitForFinish) {

        // Goes through getInstance, which returns this same singleton.
        AuthorizedImpl.getInstance().parseCurrentAccount(getAuthorizedArgs());

        // Without a numeric syncid no account was logged in (already reported as 1100).
        try {
            Integer.parseInt(getAuthorizedArgs().get("syncid"));
        } catch (NumberFormatException e) {
            return;
        }

        MCloudDevice device = BridgeProxy.Util.findDevice(getAuthorizedArgs().get("module"));

        if (device == null) {
            listenExceptionState(new ExceptionDataArgs(
                    2001, "can not find device" + "or " + getAuthorizedArgs().get("module")));
        } else {
            //跳转到测量界面
            MeasureActivity.callMe(context, ModuleProxy.findModule(device).getMeasureFragmentProxy());

            // Set only when a device was found, so it stays absent after a 2001 error.
            getAuthorizedArgs().put("key_permission", "Y");

            if (isWaitForFinish) {
                EventBus.getDefault().post(new EventFinish());
            }
        }
    }

    @Override
    public AuthorizedArgs getAuthorizedArgs() {
        // Creates empty arguments on demand, so callers never receive null, even before
        // doAuthorized or after unInit.
        if (mArgs == null) {
            mArgs = new AuthorizedArgs();
        }
        return mArgs;
    }

    @Override
    public void downloadRules() {
        if (!isOAuthorized()) {

        }
    }

    @Override
    public void downloadRuleInType(MCloudDevice device) {

        if (!isOAuthorized()) {

        }

    }

    @Override
    public void measure(MCloudDevice device) {
        if (!isOAuthorized()) {

        }

        if (device == null) {

        }

    }

    @Override
    public void view(MCloudDevice device, String dataType) {

        // Only logs, whether it is not yet authorized or was given no device.
        if (!isOAuthorized()) {
            Log.d("BridgeProxy", "view >>> you are still not authorized yet ");
        } else {

            if (device == null) {
                Log.d("BridgeProxy", "view >>> the device is empty");
            } else {

            }
        }
    }

    @Override
    public String obtainViewHistoryUrl(MCloudDevice device) {
        return null;
    }

    @Override
    public void unInit() {
        iAuthorizedCallBack = null;
        mAppContext = null;
        isInited = false;
        // Clears the contents before dropping the reference, so any holder of the same instance,
        // such as a listener that received it through listenAuthorizedState, sees it emptied too.
        if (mArgs != null) {
            mArgs.clear();
        }
        mArgs = null;
    }

    /**
     * Fills the existing arguments from the reply JSON through AuthorizedArgs.parse, creating them
     * if needed. It then passes that same instance to the listener, so the listener and
     * getAuthorizedArgs share one object.
     */
    final void mockAuthSuccess(AuthorizedState state, String message, JSONObject jsonobject) {

        if (mArgs == null) {
            mArgs = new AuthorizedArgs();
        }
        AuthorizedArgs.parse(mArgs, jsonobject);

        listenAuthorizedState(mArgs);

    }

}
