/*
 * Rx click action that opens PresentFlowerActivity and passes the comment page's message id and
 * account to it as extras.
 */
package com.sellarel.subscribe;

import android.content.Intent;

import java.io.Serializable;

import rx.functions.Action1;

/**
 * 从评价页去送花
 */
class CommentFlowerAction implements Action1<Void> {

    private final CommentActivity activity;

    CommentFlowerAction(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void click) {
        Intent intent = new Intent(activity, PresentFlowerActivity.class);
        intent.putExtra("key_message_id", activity.messageId);
        // The cast selects the Serializable overload of putExtra.
        intent.putExtra("Account:current_account", (Serializable) activity.account);
        activity.startActivity(intent);
    }
}
