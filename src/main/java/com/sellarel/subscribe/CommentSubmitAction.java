/*
 * Rx click action that sends the typed comment through SubscribeApi.comment. On success it shows a
 * toast and finishes the activity; on failure it shows the server error through
 * CommentLoadErrorAction.
 */
package com.sellarel.subscribe;

import android.text.TextUtils;

import com.sellarel.framework.util.ToastUtils;
import com.sellarel.subscribe.api.SubscribeApi;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 提交评价，成功后关闭评价页
 */
class CommentSubmitAction implements Action1<Void> {

    private final CommentActivity activity;

    CommentSubmitAction(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void click) {
        String comment = activity.binding.commentInput.getText().toString();
        // Empty input stops here with a prompt and sends no request.
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.show(activity, "请输入评价");
            return;
        }
        // The request runs only once it is subscribed here, and its callbacks arrive on the main
        // thread, so finishing the activity happens on the UI thread.
        SubscribeApi.comment(activity.account.getAccessToken(), activity.messageId, comment).subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject result) {
                ToastUtils.show(activity, "评价成功");
                activity.finish();
            }
        }, new CommentLoadErrorAction(activity));
    }
}
