/*
 * Shows a share-by-email form filled from the launching intent (subject, footer title, footer link
 * and an optional body), lets the user enter one or more comma-separated receivers, and submits
 * the mail through TaskPool with the current account's access token. preLoadData reads the extras
 * and closes the screen with an alert if a required one is missing. initUI finds the views and
 * postInitUI fills them from those fields, so it needs both to have run first. The send button in
 * the custom action bar drives validation and sending. The task callback posts MSG_SUCCESS to the
 * handler, which opens a confirmation dialog whose OK button finishes the activity.
 */
package com.sellarel.cloud.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.framework.Config;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.kidney.R;

public class ShareSendMailActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the caller puts the mail subject under PARAM_SUBJECT, the footer title
     * and footer link under PARAM_FOOT_TITLE and PARAM_FOOT_CONTENT, and the optional prefilled
     * body under PARAM_CONTENT; only the first three are required by isValid.
     */
    public static final String PARAM_SUBJECT = "param_subject";

    public static final String PARAM_FOOT_CONTENT = "param_foot_content";

    public static final String PARAM_CONTENT = "param_content";

    public static final String PARAM_FOOT_TITLE = "param_foot_title";

    // 填入的标题
    private String shareText;

    // 主题文字
    private String shareTitle;

    // 分享的跳转地址
    private String shareUrl;

    // 邮件的内容
    private String extraMsg;

    private TextView tvMailSubject;

    private TextView tvMailTitle;

    private TextView tvMailUrl;

    private EditText etInputMsg;

    private EditText etReceiver;

    /**
     * Dialog kinds for displayDialog, each choosing its own text and icon pair.
     */
    private static final int TYPE_CANCEL = 0;

    private static final int TYPE_SHARE_COMFIRM = 1;

    private static final int TYPE_INVITE_COMFIRM = 2;

    private static final int TYPE_SHARE_FAIL = 3;

    private static final int TYPE_INVITE_FAIL = 4;

    /**
     * True when the intent carries a non-empty "extra_app" extra; it only switches the success
     * dialog between invite and share wording.
     */
    boolean isInviteMode;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Extras are read before the views exist; postInitUI later copies them into the views.
        shareText = getIntent().getStringExtra(PARAM_FOOT_TITLE);
        shareTitle = getIntent().getStringExtra(PARAM_SUBJECT);
        shareUrl = getIntent().getStringExtra(PARAM_FOOT_CONTENT);
        extraMsg = getIntent().getStringExtra(PARAM_CONTENT);
        isInviteMode = !TextUtils.isEmpty(getIntent().getStringExtra("extra_app"));
        // A missing subject, footer title or footer link means no mail can be built, so an alert
        // is shown and its button closes the activity; the optional body is not checked.
        if (!isValid()) {
            GlobalDialogUtil.showGlobalDialog(this, getString(R.string.alert_title), getString(R.string.share_email_data_missing), new GlobalDialogUtil.onGlobalClickListener() {

                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }

    private static final int MSG_SUCCESS = 0x01;

    /**
     * Created on the activity's thread during construction, so the success message from the task
     * callback is handled on that thread, where displayDialog builds and shows its dialog.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Both branches report the same success; invite mode was decided from
                    // "extra_app" in preLoadData.
                    if (isInviteMode) {
                        displayDialog(TYPE_INVITE_COMFIRM);
                    } else {
                        displayDialog(TYPE_SHARE_COMFIRM);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 判断邮件是否合法
     *
     * @return
     */
    private boolean isReceiverValid(String aim) {
        if (aim.contains(",")) {
            String[] mallil = aim.split(",");
            for (String str : mallil) {
                if (!AccountUtil.isEmailCorrect(str)) {
                    return false;
                }
            }
        } else {
            if (!AccountUtil.isEmailCorrect(aim)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionBar();
    }

    private boolean isValid() {
        // Returns false if any of the three required extras is null or empty.
        if (TextUtils.isEmpty(shareText) || TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareUrl)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_share_email);
        tvMailSubject = (TextView) findViewById(R.id.tv_mail_subject);
        tvMailTitle = (TextView) findViewById(R.id.tv_mail_title);
        etInputMsg = (EditText) findViewById(R.id.edit_input_msg);
        etReceiver = (EditText) findViewById(R.id.edit_receiver);
        tvMailUrl = (TextView) findViewById(R.id.tv_mail_url);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        tvMailSubject.setText(shareTitle);
        tvMailTitle.setText(shareText);
        tvMailUrl.setText(shareUrl);
        if (extraMsg != null) {
            etInputMsg.setText(extraMsg);
            // Places the cursor after the prefilled text so typing continues at its end; for an
            // empty body there is nothing to move past.
            if (extraMsg.length() > 0) {
                etInputMsg.setSelection(extraMsg.length());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Cancel closes the screen without sending.
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                keyBoardCancel();

                String reveiver = etReceiver.getText().toString();
                String upperInfo = etInputMsg.getText().toString();

                // An empty receiver and a malformed receiver each show their own error code
                // through ErrorDialogUtil, and nothing is sent in either case.
                if (TextUtils.isEmpty(reveiver)) {
                    ErrorDialogUtil.showErrorDialog(this, 15, 19105, true);
                    return;
                } else {
                    if (isReceiverValid(reveiver)) {
                        // The body is the user's text followed by the footer title and link, built
                        // by refactoryMailContent; the subject is the unchanged shareTitle from
                        // the intent.
                        sendMailTask(reveiver, shareTitle, refactoryMailContent(upperInfo, shareText, shareUrl));
                    } else {
                        ErrorDialogUtil.showErrorDialog(ShareSendMailActivity.this, 15, 19101, true);
                    }
                }

                break;
            case com.sellarel.profile.R.id.actionbar_title:
                // Tapping the title fills the receiver field with a fixed test address, but only
                // when Config.isDeveloperMode is set.
                if (Config.isDeveloperMode) {
                    etReceiver.setText("tester@mail.example");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Joins the parts with HTML line breaks: a blank line after the user's text, then the footer
     * title and the link on separate lines. Example: "Hi", "Report", "U" gives
     * "Hi<br><br>Report<br>U"; an empty message still yields the leading "<br><br>".
     */
    private String refactoryMailContent(String upperInfo, String shareText, String shareUrl) {
        StringBuilder sb = new StringBuilder(upperInfo);
        sb.append("<br><br>");
        sb.append(shareText);
        sb.append("<br>");
        sb.append(shareUrl);
        return sb.toString();
    }

    // ###############################
    // ------------邮件任务----------
    // ###############################
    private void sendMailTask(final String mailAdress, String title, String content) {
        TaskHost mTaskHost = new TaskHost() {

            // Runs when the mail task finishes; error code 0 means the mail was sent.
            public void onPostExecute(int action, BaseResult result) {

                super.onPostExecute(action, result);

                switch (result.getErrorCode()) {

                    case 0:
                        // Success is routed through the handler rather than shown here; the
                        // handler picks the share or the invite confirmation.
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        break;

                    default:

                        // Any nonzero code is passed to ErrorDialogUtil as is, and the activity
                        // stays open so the user can send again.
                        ErrorDialogUtil.showErrorDialog(ShareSendMailActivity.this, 15, result.getErrorCode(), true);
                        break;
                }

            }
        };

        // Needs a current account, whose access token goes with the request; mTaskHost receives
        // the result.
        TaskPool.sendMailTask(this, AccountProxy.getInstance().getCurrentAccount().getAccessToken(), mailAdress, title, content, mTaskHost);
    }

    @SuppressLint("InflateParams")
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The custom header fills the whole action bar and is centered in it.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View headerView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_text, null);
        TextView title = (TextView) headerView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setText(getString(R.string.share_new_email));
        // All three header views route to this activity's onClick, which tells them apart by view
        // id.
        title.setOnClickListener(this);

        TextView left = (TextView) headerView.findViewById(com.sellarel.profile.R.id.actionbar_left);
        left.setText(getString(R.string.public_cancle));
        left.setOnClickListener(this);

        TextView right = (TextView) headerView.findViewById(com.sellarel.profile.R.id.actionbar_right);
        right.setText(getString(R.string.mail_send));
        right.setOnClickListener(this);

        actionBar.setCustomView(headerView, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Removes the Toolbar's default start and end content insets so the custom header spans
        // the full width; the parent is cast to Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            final Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Inflates a small icon-and-text view whose contents are chosen by action; an unknown action
     * leaves the template as inflated.
     */
    final void displayDialog(int action) {

        LayoutInflater inflater = LayoutInflater.from(ShareSendMailActivity.this);
        View view = inflater.inflate(R.layout.dialog_share_template, null);
        ImageView iv_icon = (ImageView) view.findViewById(com.sellarel.subscribe.R.id.iv_icon);
        TextView tv_declare = (TextView) view.findViewById(R.id.tv_declare);
        switch (action) {
            case TYPE_CANCEL:
                tv_declare.setText(R.string.cancel);
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_cancel));
                break;
            case TYPE_SHARE_COMFIRM:
                tv_declare.setText(R.string.share_info_success);
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.testresultsview_ic_done));
                break;
            case TYPE_INVITE_COMFIRM:
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.testresultsview_ic_done));
                tv_declare.setText(R.string.invite_info_success);
                break;
            case TYPE_SHARE_FAIL:
                tv_declare.setText(R.string.share_info_fail);
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_fail));
                break;
            case TYPE_INVITE_FAIL:
                tv_declare.setText(R.string.invite_info_fail);
                iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_fail));
                break;

            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is the confirm button, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(com.sellarel.profile.R.string.action_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareSendMailActivity.this.finish();
            }
        });
        builder.setView(view);
        builder.create().show();
    }
}
