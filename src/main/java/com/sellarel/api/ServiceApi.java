/*
 * Each call returns a cold Observable. Nothing is sent until something subscribes, and every new
 * subscription sends the request again.
 */
package com.sellarel.api;

import android.os.Handler;
import android.os.Looper;

import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.network.NetworkParams;
import com.sellarel.framework.network.exception.ApiException;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 服务团队的服务器接口：请求在后台线程，结果（响应的result）回到主线程；错误码非0时以{@link ApiException}结束。
 */
public class ServiceApi {

    /**
     * One Handler on the main looper, shared by all calls; the executor built below posts through
     * it so that RxJava can deliver on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * join为null时列出服务团队root[]{id, name, description, joined "Y"/"N"}；为true时加入teamId，为false时退出。
     */
    public Observable<JSONObject> requestTeams(final String accessToken, final String teamId, final Boolean join) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                NetworkParams.Builder params = NetworkParams.obtainBuilder();
                params.put("access_token", accessToken);
                params.put("teamId", teamId);
                params.put("join", join);
                // The network call runs synchronously inside the callable, so it holds an io
                // thread until the server answers.
                NetworkClientResult result = NetworkClientManagerProxy.call(NetworkClientManagerProxy.getBaseUri() + "/api/requestTeams", params);
                if (result.getErrorCode() != 0) {
                    throw new ApiException(result.getErrorCode(), result.getErrorMessage());
                }
                return result.getResponseResult();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                MAIN.post(command);
            }
        }));
    }
}
