/*
 * Screen for commenting on a service message. preLoadData reads the account, message id and
 * commented flag from the intent. initUI builds the data-binding layout and makes the input
 * unfocusable when a comment already exists. postInitUI wires the back, submit and flower buttons
 * to actions that receive the activity, and each start fetches an existing comment with the
 * account's token for CommentLoadAction or CommentLoadErrorAction.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.api.SubscribeApi;
import com.sellarel.subscribe.databinding.ActivityServiceCommentBinding;

/**
 * <p>
 * 服务评价
 */

public class CommentActivity extends BaseActivity {

    /**
     * 登录的用户
     */
    Account account;

    /**
     * 消息id
     */
    int messageId;

    private boolean commented;
    ActivityServiceCommentBinding binding;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            account = (Account) intent.getSerializableExtra("Account:current_account");
            // Falls back to -1 when the extra is absent.
            messageId = intent.getIntExtra("key_message_id", -1);
            commented = intent.getBooleanExtra("key_msg_commented", false);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_comment);
        binding.setCommented(commented);

        // An existing comment is read-only, but scrolling stays on so long text can still be read.
        binding.commentInput.setFocusable(!commented);
        binding.commentInput.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        // Each click subscription goes through addSubscription so the base activity can manage it.
        addSubscription(RxView.clicks(binding.backButton)
                .subscribe(new CommentBackAction(this)));

        addSubscription(RxView.clicks(binding.submitButton)
                .subscribe(new CommentSubmitAction(this)));

        addSubscription(RxView.clicks(binding.flowerButton)
                .subscribe(new CommentFlowerAction(this)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches only when a comment already exists, and needs the account from the intent for
        // its token.
        if (commented) {
            addSubscription(SubscribeApi.getComment(account.getAccessToken(), messageId, null)
                    .subscribe(new CommentLoadAction(this), new CommentLoadErrorAction(this)));
        }
    }
}
