/*
 * Rx success action that puts the comment field of the loaded result into the comment input; a
 * missing field shows an empty string.
 */
package com.sellarel.subscribe;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 显示已有的评价
 */
class CommentLoadAction implements Action1<JSONObject> {

    private final CommentActivity activity;

    CommentLoadAction(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(JSONObject result) {
        activity.binding.commentInput.setText(result.optString("comment"));
    }
}
