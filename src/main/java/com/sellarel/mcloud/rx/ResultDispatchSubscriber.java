/*
 * Base RxJava subscriber that ties a stream's lifecycle to an optional TaskCallback and turns
 * failures into numeric error codes. onStart calls the callback's onStart, while onCompleted and
 * onError call its onComplete, so progress shown at subscription is hidden on either ending. In
 * onError a subclass can claim the error through interceptError. Otherwise the throwable is mapped
 * to a code, handed to LoginNavigator.handleError and, for two session codes, posted as a
 * SessionEvent on the default EventBus.
 */
package com.sellarel.mcloud.rx;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.sellarel.framework.Logger;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.task.TaskCallback;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.event.SessionEvent;
import com.sellarel.mcloud.util.LoginNavigator;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import de.greenrobot.event.EventBus;

import rx.Subscriber;

/**
 * 统一处理返回码，会话错误通过eventbus发送给handler处理.
 */
public abstract class ResultDispatchSubscriber<T> extends Subscriber<T> {
    /**
     * Holds the application context rather than the caller's, so a running request does not keep
     * an activity alive through this subscriber.
     */
    Context context;
    private TaskCallback listener;

    /**
     * Hook for subclasses: returning true skips code mapping, navigation and the session event in
     * onError, though progress has already been hidden by then.
     */
    protected boolean interceptError(Throwable e) {
        return false;
    }

    /**
     * context用于发送会话事件，请勿传入null。
     */
    public ResultDispatchSubscriber(Context context) {
        // The context is dereferenced right away, so a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public ResultDispatchSubscriber(Context context, TaskCallback callback) {
        this(context);
        this.listener = callback;
    }

    /**
     * hide progress
     */
    private void hideProgress() {
        // Exceptions from the callback are swallowed so a failing UI callback cannot break the
        // stream's start or terminal handling.
        if (listener != null)
            try {
                listener.onComplete();
            } catch (Exception e) {
            }
    }

    /**
     * show progress
     */
    private void showProgress() {
        if (listener != null)
            try {
                listener.onStart();
            } catch (Exception e) {
            }
    }

    @Override
    public void onStart() {
        // 订阅开始时显示进度
        super.onStart();
        showProgress();
    }

    @Override
    public void onCompleted() {
        hideProgress();
        Logger.debug(ResultDispatchSubscriber.class.getSimpleName(), "onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        hideProgress();
        if (!interceptError(e)) {
            // Throwables of any other type keep code 0, which is still passed to handleError and
            // postSessionEvent.
            int errorCode = 0;
            if (e instanceof SocketTimeoutException) {
                errorCode = 10006;
            } else if (e instanceof UnknownHostException) {
                errorCode = 10001;
            } else if (e instanceof ApiException) {
                // ApiException carries the server's own code; for example, 40001 passes through
                // unchanged and then makes postSessionEvent post an event.
                errorCode = ((ApiException) e).getErrorCode();
            } else if (e instanceof JsonSyntaxException) {
                errorCode = 10005;
            }

            LoginNavigator.handleError(context, errorCode);
            postSessionEvent(errorCode);
        }
    }

    public boolean postSessionEvent(int errorCode) {
        // Only 40001 and 40002 post an event, and the return value tells the caller whether one
        // was posted; any other code returns false and posts nothing.
        boolean posted = errorCode == 40001 || errorCode == 40002;
        if (posted) {
            SessionEvent event = new SessionEvent();
            TaskResult result = new TaskResult();
            result.setCode(errorCode);
            event.setContext(context);
            event.setResult(result);
            EventBus.getDefault().post(event);
        }
        return posted;
    }
}
