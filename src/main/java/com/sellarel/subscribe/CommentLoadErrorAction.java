/*
 * Rx error action that shows the throwable's message as a toast; prefixing "" turns a null message
 * into the text "null" instead of passing null.
 */
package com.sellarel.subscribe;

import android.content.Context;

import com.sellarel.framework.util.ToastUtils;

import rx.functions.Action1;

/**
 * 评价请求失败时提示服务器的说明
 */
class CommentLoadErrorAction implements Action1<Throwable> {

    private final Context context;

    CommentLoadErrorAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Throwable error) {
        ToastUtils.show(context, "" + error.getMessage());
    }
}
