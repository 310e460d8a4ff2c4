/*
 * Rx click action that ignores the click value and closes the CommentActivity it was built with.
 */
package com.sellarel.subscribe;

import rx.functions.Action1;

/**
 * 评价页的返回
 */
class CommentBackAction implements Action1<Void> {

    private final CommentActivity activity;

    CommentBackAction(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void click) {
        activity.finish();
    }
}
