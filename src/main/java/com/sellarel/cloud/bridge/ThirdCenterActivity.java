/*
 * Entry screen for bridge requests arriving with the "mCloud" scheme. It shows the splash layout
 * and hands itself to LoadMainInBackgroundTask, with its startup work split into the
 * BackgroundLoadable hooks. After loading, a bridge intent is passed to BridgeProxy with
 * callbacks, and any other intent is answered with a fail URI. The callbacks open
 * ThirdBindActivity when only registration is allowed, or else run perfectAccount and measurement.
 * Data, exceptions and failures end in returnResult, which shuts down the bridge, posts
 * EventFinish, writes the result URI into the intent and finishes.
 */
package com.sellarel.cloud.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.task.LoadMainInBackgroundTask;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.event.EventFinish;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.event.MeasureDataArgs;
import com.sellarel.cloud.bridge.exception.Code;
import com.sellarel.cloud.bridge.exception.InitException;
import com.sellarel.cloud.login.bean.GuideBook;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.controller.module.ModuleSpecificationXMLUtil;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BackgroundLoadable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;

import de.greenrobot.event.EventBus;

/**
 * 第三方桥接入口界面，处理桥接请求并返回结果
 */
public class ThirdCenterActivity extends AppCompatActivity implements
        BackgroundLoadable {

    private LinearLayout backgroundLayout;
    private LoadMainInBackgroundTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once here and unregistered in onDestroy, so onEventMainThread can receive
        // ExceptionDataArgs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initUI();

        Log.d("BridgeProxy","onCreate");

        postInitUI();

        // Closes any subscriber still open from an earlier request, such as ThirdBindActivity.
        // This activity has no EventFinish handler of its own.
        EventBus.getDefault().post(new EventFinish());

    }

    protected void initUI() {
        setContentView(R.layout.activity_splash);
        backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
    }


    protected void postInitUI() {
        task = new LoadMainInBackgroundTask(this, 1000);
        task.execute();
    }

    private void startAnimation() {
        // Fades the splash background from 10% to full opacity over one second.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(1000);
        backgroundLayout.startAnimation(aa);
    }

    @Override
    public void onPreLoad() {
        JPushInterface.setDebugMode(Config.isDeveloperMode);
        startAnimation();
        initMeasure();
    }

    private void initMeasure() {
        // Clears all three measuring flags so no measurement counts as in progress when the bridge
        // starts.
        CloudApplication.isOxylMeasuring = false;
        CloudApplication.isFetalMovementMeasuring = false;
        CloudApplication.isFetalHeartMeasuring = false;
    }

    /**
     * for asyncTask to load field
     */
    private void initLongRunningOperations() {
        GuideBook.init(getApplicationContext());
        CloudImageLoader.initImageLoader(getApplicationContext());
        ModuleSpecificationXMLUtil.init(getApplicationContext());
    }

    @Override
    public View loadInBackground() {
        // Initializes the guide, image loader and module specification, then detects the API host.
        // It returns null, building no view.
        initLongRunningOperations();
        NetworkClient.getInstance().detectApiHost();
        return null;
    }

    @Override
    public void onPostLoad(View container) {

        Log.d("BridgeProxy","checkBridge:" + checkBridge());
        // checkBridge has no side effects, so calling it twice (once for the log) gives the same
        // answer.
        if (checkBridge()) {
            tryBridge();
        } else {
            // Launches without the bridge scheme get a CODE_OTHER fail URI built with the "mc:"
            // schema.
            returnResult(new ExceptionDataArgs(Code.CODE_OTHER).getUriDataString("mc:", "fail"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        Log.d("BridgeProxy","onDestroy");
    }

    /**
     * 是否带有scheme的桥接
     */
    private boolean checkBridge() {
        Intent intent = getIntent();
        // The scheme is compared exactly and is case-sensitive. A null intent or any other scheme
        // returns false.
        return intent!=null&&TextUtils.equals(intent.getScheme(),"mCloud");
    }

    /**
     * 执行桥接动作
     */
    private void tryBridge() {
        Log.d("BridgeProxy","tryBridge");
        // The intent's scheme comes from its data URI, so data is non-null once checkBridge has
        // passed.
        Uri myUri = getIntent().getData();
        String scheme = myUri.getScheme();
        String host = myUri.getHost();
        String clientId = myUri.getQueryParameter("client_id");
        String clientSecret = myUri.getQueryParameter("client_secret");
        String module = myUri.getQueryParameter("module");
        String sign = myUri.getQueryParameter("signature");
        // Final so the callback can capture it. It is echoed back in the measurement result.
        final String serial = myUri.getQueryParameter("serial");

        BridgeProxy.getInstance().setClientId(clientId);

        try {
            BridgeProxy.getInstance().init(this, new IAuthorizedCallBack() {

                @Override
                public void listenAuthorizedState(AuthorizedArgs args) {

                    Log.d("BridgeProxy", "认证情况 >>> isOnlyAllowRegister:" + args.isOnlyAllowRegister());

                    // Not bound and not logged in: the binding screen opens while this activity
                    // stays open, waiting for a later callback or event.
                    if (args.isOnlyAllowRegister()) {

                        Log.d("BridgeProxy", "当前第三方请求未与心云绑定，且心云处于未登录状态");
                        //跳到另一个绑定界面
                        startActivity(new Intent(ThirdCenterActivity.this, ThirdBindActivity.class));

                    } else {
                        /*认证成功*/
                        AuthorizedImpl.getInstance().perfectAccount(new ITaskCallback() {
                            @Override
                            public void onComplete(int taskId, Object passValue) {
                                // 0 continues to measurement. 11617 returns a fail URI built from
                                // the result's error code and message. Other task ids are ignored.
                                switch (taskId) {
                                    case 0:
                                        AuthorizedImpl.getInstance().preparedToMeasure(ThirdCenterActivity.this,false);

                                        break;
                                    case 11617:
                                        NetworkClientResult result = (NetworkClientResult) passValue;
                                        returnResult(new ExceptionDataArgs(result.getErrorCode(), result.getErrorMessage()).getUriDataString(BridgeProxy.getInstance().getSchema(), "fail"));
                                        break;
                                }
                            }
                        });
                    }
                }

                @Override
                public void listenMeasureDataState(MeasureDataArgs args) {
                    // Adds the request's serial to the data before it is encoded as a success URI.
                    args.put("serial", serial);
                    returnResult(args.getUriDataString(BridgeProxy.getInstance().getSchema()
                            , "success"));
                }

                @Override
                public void listenExceptionState(ExceptionDataArgs args) {
                    // The status word follows args.isSuccess, unlike onEventMainThread, which
                    // always uses "success".
                    returnResult(args.getUriDataString(
                            BridgeProxy.getInstance().getSchema(), args.isSuccess() ? "success" : "fail"));
                }
            });

            // The intent's full data string becomes the AuthorizedArgs that starts authorization.
            // Its outcome arrives through the callbacks above.
            BridgeProxy.getInstance().doAuthorized(new AuthorizedArgs(getIntent().getDataString()));

        } catch (InitException e) {
            // On init failure the request is cancelled and the activity is finished.
            e.printStackTrace();
            // Returns the original intent with RESULT_CANCELED, without any result URI.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }

    }


    /**
     * 返回结果并关闭当前界面
     */
    final void returnResult(String data) {
        // The bridge is shut down first, then other bridge screens are closed through EventFinish.
        // Only then is the intent data replaced by the result URI. Fail URIs are also returned
        // with RESULT_OK.
        BridgeProxy.getInstance().unInit();
        EventBus.getDefault().post(new EventFinish());
        Log.d("BridgeProxy","uri:" + data);
        this.getIntent().setData(Uri.parse(data));
        setResult(RESULT_OK, getIntent());
        this.finish();
    }

    public void onEventMainThread(ExceptionDataArgs args) {
        // Any ExceptionDataArgs posted on the EventBus ends the request, encoded with "success"
        // whatever its contents.
        returnResult(args.getUriDataString(BridgeProxy.getInstance().getSchema(), "success"));
    }

}
