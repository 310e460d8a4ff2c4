/*
 * Wraps each server method as a cold Rx Observable. call packs alternating name and value
 * arguments into NetworkParams, posts them to the base URI + "/api/" + method and returns the
 * response's result JSON. The work runs on the io scheduler once subscribed. The result or the
 * error is delivered through a scheduler that posts onto the main looper.
 */
package com.sellarel.subscribe.api;

import android.os.Handler;
import android.os.Looper;

import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.network.NetworkParams;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 服务评价与卡券的服务器接口：请求在后台线程，结果（响应的result）回到主线程；错误码非0时以异常结束。
 */
public class SubscribeApi {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Scheduler backed by a Handler on the main looper, so observers run on the UI thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    /**
     * 消息的评价{comment}
     */
    public static Observable<JSONObject> getComment(String accessToken, int messageId, Integer serviceId) {
        return call("getComment", "access_token", accessToken, "messageId", messageId, "serviceId", serviceId);
    }

    /**
     * 评价一条消息
     */
    public static Observable<JSONObject> comment(String accessToken, int messageId, String comment) {
        return call("comment", "access_token", accessToken, "messageId", messageId, "comment", comment);
    }

    /**
     * 卡券root[]{name, description, endtime}
     */
    public static Observable<JSONObject> getCoupons(String accessToken, int serviceId, boolean expired) {
        return call("getCoupons", "access_token", accessToken, "serviceId", serviceId, "expired", expired);
    }

    private static Observable<JSONObject> call(final String method, final Object... fields) {
        // fromCallable defers the request until subscription, and a thrown exception reaches the
        // subscriber's error action instead of crashing.
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                NetworkParams.Builder params = NetworkParams.obtainBuilder();
                // Arguments are read in pairs, so ("messageId", 5) becomes the parameter
                // messageId=5; each even index must be a String name.
                for (int i = 0; i < fields.length; i += 2) {
                    params.put((String) fields[i], fields[i + 1]);
                }
                NetworkClientResult result = NetworkClientManagerProxy.call(NetworkClientManagerProxy.getBaseUri() + "/api/" + method, params);
                if (result.getErrorCode() != 0) {
                    throw new Exception(result.getErrorMessage());
                }
                return result.getResponseResult();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
    }
}
