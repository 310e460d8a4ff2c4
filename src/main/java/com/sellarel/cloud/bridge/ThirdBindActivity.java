/*
 * Lets the user bind a third-party caller to an account whose name is not an email address. It
 * fills the account field and read-only consent checkboxes from the AuthorizedArgs held by
 * AuthorizedImpl, then requests a verification code. It submits the account, the code, open_code
 * and the tip JSON through OpenConnectTask. The send-code button runs a one-second countdown
 * through a Handler and Runnable kept in fields, and editing the account or reaching zero resets
 * it. On success the reply is parsed into args: if newuser is "Y" the user goes to
 * ThirdPerfectActivity, otherwise perfectAccount and preparedToMeasure run. An EventFinish posted
 * on the EventBus closes the screen.
 */
package com.sellarel.cloud.bridge;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.OpenConnectTask;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.event.EventFinish;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 第三方桥接的绑定账号
 */
public class ThirdBindActivity extends BaseActivity implements View.OnClickListener {

    private CleanableEditText accountEdit;
    private CleanableEditText codeEdit;
    private LinearLayout llTip;
    private TextView tvDisplay;

    /**
     * Both values are re-read from the edit fields before each use (send code, register,
     * doCheckRegEnable), and checkSendCodeTask reads them as last set.
     */
    String accountName;
    private String checkCode;
    /**
     * Seconds left in the countdown. Both restore methods reset it to 60, and the runnable
     * decrements before displaying, so the first label shown is "59s".
     */
    int sendCount = 60;

    /**
     * Taken from AuthorizedImpl in initUI. Checkbox changes and the parsed server reply are
     * written into it, and a null value disables the whole register path.
     */
    AuthorizedArgs args;

    /**
     * Created lazily by postCountDownRunnable, so it stays null until the first successful code
     * request; every removeCallbacks call checks it first.
     */
    Handler handler;
    Runnable runnable;

    Button sendCodeBtn;
    Button registerBtn;

    private Drawable leftDrawable;
    private Drawable rightDrawable;

    @Override
    protected void preInitUI() {
        // 设置自定义 actionBar
        ActionBar lActionBar = getSupportActionBar();
        // MATCH_PARENT in both directions with center gravity, so the inflated title view fills
        // the whole action bar.
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView mTitle = (TextView) contentView.findViewById(R.id.actionbar_title);
        ImageButton imgBtLeft = (ImageButton) contentView.findViewById(R.id.actionbar_left);
        imgBtLeft.setImageResource(R.drawable.public_ic_back);
        imgBtLeft.setOnClickListener(this);
        mTitle.setText(com.sellarel.mcloud.kidney.R.string.bind_account);
        lActionBar.setCustomView(contentView, lp);
        lActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        lActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar and its insets are zeroed so the view starts
        // flush at the left edge. The null checks skip this when the view is not attached.
        if (lActionBar.getCustomView() != null
                && lActionBar.getCustomView().getParent() != null) {
            ((Toolbar) lActionBar.getCustomView().getParent())
                    .setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {

        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_bind_account);
        accountEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.ce_edit_account);
        codeEdit = (CleanableEditText) findViewById(com.sellarel.mcloud.kidney.R.id.edit_code);
        sendCodeBtn = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.button_send_code);
        registerBtn = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.button_register);
        llTip = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.ll_tip);
        tvDisplay = (TextView) findViewById(R.id.tv_display);

        //注册时候收到的回调参数
        args = AuthorizedImpl.getInstance().getAuthorizedArgs();

        initDrawable();
        fillArgsEvent();
    }

    /**
     * 填充checkbox，并且设置监听
     */
    private void fillArgsEvent() {


        // With no args the account stays empty and no checkboxes are added.
        if (args != null) {

            if (args.get("phone") != null) {
                accountEdit.setText(AuthorizedImpl.getInstance().getAuthorizedArgs().get("phone"));
            }

            String tips = getString(com.sellarel.mcloud.kidney.R.string.bind_guide_explain);

            tvDisplay.setText(String.format(Locale.getDefault(), tips, args.get("nickname")));

            // The bound is re-evaluated on each pass. A null option list gives zero iterations.
            for (int i = 0; i < (args.getOptions() == null ? 0 : args.getOptions().size()); i++) {

                // The index is copied into a final local so the anonymous listener can capture it.
                final int finalI = i;
                CheckBox checkBox = new CheckBox(this);
                checkBox.setTextColor(Color.parseColor("#bdbdbd"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Writes the box state back into the option as "Y" or "N". These option
                        // values then travel in args.
                        if (isChecked) {
                            args.getOptions().get(finalI).value = "Y";
                        } else {
                            args.getOptions().get(finalI).value = "N";
                        }
                    }
                });

                // The box ignores taps, so it only displays the option. Because the listener is
                // attached first, setChecked below can fire it and write "Y" back for an option
                // already "Y"; for any other value the box stays unchecked, does not fire, and the
                // value is left unchanged.
                checkBox.setClickable(false);
                checkBox.setChecked(TextUtils.equals("Y", args.getOptions().get(i).value));
                checkBox.setButtonDrawable(getResources().getDrawable(com.sellarel.mcloud.kidney.R.drawable.selector_checkbox_light_grey));
                checkBox.setText(args.getOptions().get(i).title);
                llTip.addView(checkBox);
            }
        }
    }

    @Override
    protected void postInitUI() {

        sendCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // The IME "Go" action on the code field submits just like the register button. Returning
        // false still lets the default editor handling run.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_GO) {

                    performRegisterOnClick();
                }
                return false;
            }

        });

        // Any edit to the account text cancels a pending countdown tick and resets the send button
        // to its "get code" state.
        accountEdit.setTextWatcherImplCompat(new CleanableEditText.TextWatcherImplCompat() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                restoreSendCode();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onClickRightDrawable() {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the check prevents a second
        // registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 根据是否已输入验证码，切换注册按钮是否可用
     */
    public void doCheckRegEnable() {

        // Unlike performRegisterOnClick, the code is not trimmed here. Only an empty code field
        // disables the register button.
        checkCode = codeEdit.getText().toString();
        accountName = accountEdit.getText().toString().trim();

        if (TextUtils.isEmpty(checkCode)) {
            enableVerifyCodeButton(false);
        } else {
            enableVerifyCodeButton(true);
        }
    }


    /**
     * Enabling also re-attaches this click listener and shows the OK icon on the account field.
     * Disabling both greys the button and detaches the listener, so clicks never reach onClick.
     */
    final void enableSendCodeButton(boolean enable) {

        if (enable) {

            sendCodeBtn.setOnClickListener(this);
            sendCodeBtn.setEnabled(true);
            replaceOkDrawable();

        } else {
            sendCodeBtn.setEnabled(false);
            sendCodeBtn.setOnClickListener(null);

        }
    }

    /**
     * Same enable/detach pattern as the send button, applied to the register button.
     */
    private void enableVerifyCodeButton(boolean enable) {

        if (enable) {
            registerBtn.setEnabled(true);

            registerBtn.setOnClickListener(this);
        } else {
            registerBtn.setEnabled(false);

            registerBtn.setOnClickListener(null);
        }

    }

    /**
     * 在60秒计时完成后，恢复状态至"重新发送"
     */
    final void restoreAgainSendCode() {

        // Stops the pending tick before relabelling, so the countdown cannot overwrite the
        // "re-get" text.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        sendCodeBtn.setText(com.sellarel.mcloud.kidney.R.string.checkcode_reget);
        sendCodeBtn.setEnabled(true);
        sendCodeBtn.setOnClickListener(this);
        sendCount = 60;
    }

    /**
     * 在手机或邮箱改变时，恢复“获取验证码”状态
     */
    final void restoreSendCode() {
        // Same reset as restoreAgainSendCode, but the label returns to the first-time "get code"
        // text.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        sendCodeBtn.setText(com.sellarel.mcloud.kidney.R.string.checkcode_get);
        sendCodeBtn.setEnabled(true);
        sendCodeBtn.setOnClickListener(this);
        sendCount = 60;
    }


    public void doSendCodeTask(final String account) {
        // Error code 0 starts the countdown and shows dialog 10203 with the account. Any other
        // code is shown as its own error dialog.
        TaskPool.doVerifyAccountTask(this, account, null, null, null, new TaskHost() {

            @Override
            public void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);
                switch (result.getErrorCode()) {
                    case 0:
                        postCountDownRunnable();
                        ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, 10203, account);
                        break;
                    default:
                        ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, result.getErrorCode(), true);
                        break;
                }
                // Undoes the setClickable(false) from onClick for every outcome. During a
                // countdown the button still stays disabled through enableSendCodeButton(false).
                sendCodeBtn.setClickable(true);
            }
        });
    }

    public void checkSendCodeTask() {

        // Relies on accountName and checkCode having just been set by performRegisterOnClick, and
        // on args holding open_code.
        OpenConnectTask mTask = new OpenConnectTask(accountName, checkCode, args.get("open_code"), args.toTipJson().toString());

        Log.d("BridgeProxy","tip:"+args.toTipJson().toString());

        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);

                // The cast is needed for getResponseResult, which the base result does not offer.
                NetworkClientResult r = (NetworkClientResult) result;
                switch (r.getErrorCode()) {
                    case 0:
                        // The reply is merged into the same args, then phone is overwritten with
                        // the typed account.
                        AuthorizedArgs.parse(args, r.getResponseResult());

                        args.put("phone", accountName);

                        //新用户跳转完善资料，已存在用户直接请求一次完善个人资料网络请求
                        if (TextUtils.equals(args.get("newuser"), "Y")) {
                            // 跳转到个人资料完善
                            JumpToInfoActivity();
                            // Leaves the switch early, skipping perfectAccount for new users.
                            break;
                        } else {
                            AuthorizedImpl.getInstance().perfectAccount(new ITaskCallback() {
                                @Override
                                public void onComplete(int taskId, Object passValue) {

                                    // The task id carries the outcome. 0 moves on to measurement,
                                    // 11617 carries a failed NetworkClientResult that is shown as
                                    // a dialog, and any other id is ignored.
                                    switch (taskId) {
                                        case 0:
                                            AuthorizedImpl.getInstance().preparedToMeasure(ThirdBindActivity.this, false);
                                            break;
                                        case 11617:
                                            NetworkClientResult result = (NetworkClientResult) passValue;
                                            ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, result.getErrorCode(), true);
                                            break;
                                    }
                                }
                            });
                        }

                        break;
                    default:
                        ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, r.getErrorCode(), true);
                        break;
                }
                // Re-enables register clicks after every reply, undoing the setClickable(false)
                // set in onClick.
                registerBtn.setClickable(true);
            }
        });

        mTask.execute();
    }

    private void createCountDownRunnable() {

        runnable = new Runnable() {

            @Override
            public void run() {

                // Each tick decrements and shows the count (60 becomes "59s"), keeps the send
                // button disabled and schedules the next tick one second later. The reschedule
                // comes before the zero check, so restoreAgainSendCode at 0 removes that
                // just-posted tick and the chain ends after 60 ticks.
                sendCodeBtn.setText(--sendCount + "s");
                enableSendCodeButton(false);
                handler.postDelayed(runnable, 1000);
                if (sendCount == 0) {
                    restoreAgainSendCode();
                }

            }
        };
    }

    /**
     * One runnable is reused. removeCallbacks before post keeps a repeated successful request from
     * running two countdown chains at once. The register button is enabled as a code is now
     * expected.
     */
    final void postCountDownRunnable() {
        if (handler == null)
            handler = new Handler();
        if (runnable == null) {
            createCountDownRunnable();
        }
        handler.removeCallbacks(runnable);
        handler.post(runnable);
        enableVerifyCodeButton(true);
    }

    public void performRegisterOnClick() {

        if (args != null) {

            accountName = accountEdit.getText().toString().trim();
            checkCode = codeEdit.getText().toString().trim();
            // This local int shadows the checkCode field. AccountUtil returns 0 for a valid
            // account/code pair, and any other value is the error dialog code.
            int checkCode = AccountUtil.checkBindParamsStyle(accountName, this.checkCode);

            if (checkCode == 0) {

                boolean isEmail = AccountUtil.isEmailCorrect(accountName);
                // Email accounts are rejected with dialog 10047. Only a valid non-email account
                // reaches checkSendCodeTask, and register stays unclickable until its reply.
                if (isEmail) {
                    registerBtn.setClickable(true);
                    ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, 10047, true);
                } else {

                    checkSendCodeTask();
                }
            } else {
                ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, checkCode, true);
                registerBtn.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.mcloud.kidney.R.id.button_send_code:
                // Blocks repeated taps until validation fails or doSendCodeTask's reply restores
                // clickability.
                sendCodeBtn.setClickable(false);
                accountName = accountEdit.getText().toString().trim();
                // 0 means the account name is acceptable. Any other value is the error code shown.
                int checkAccountCode = AccountUtil.checkAccountNameAvailable(accountName);

                if (checkAccountCode == 0) {
                    doSendCodeTask(accountName);
                } else {
                    ErrorDialogUtil.showErrorDialog(ThirdBindActivity.this, 10, checkAccountCode, true);
                    sendCodeBtn.setClickable(true);
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.button_register:
                // Stays unclickable until one of the result paths in performRegisterOnClick or
                // checkSendCodeTask restores it.
                registerBtn.setClickable(false);
                performRegisterOnClick();
                break;
            default:
                break;
        }
    }

    public void JumpToInfoActivity() {
        // finish only schedules closing, so the following startActivity still opens the profile
        // completion screen.
        finish();
        startActivity(new Intent(this, ThirdPerfectActivity.class));
    }

    private void initDrawable() {

        leftDrawable = getResources().getDrawable(com.sellarel.medication.R.drawable.loginview_ic_account);
        // setCompoundDrawables draws using the bounds as given, so the bounds are set from the
        // drawable's minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        accountEdit.setCompoundDrawables(leftDrawable, null, null, null);
    }

    private void replaceOkDrawable() {
        rightDrawable = getResources().getDrawable(com.sellarel.mcloud.kidney.R.drawable.set_ic_ok);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        // Keeps the account icon on the left and adds the OK mark on the right.
        accountEdit.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the runnable does not touch the buttons after the activity
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for each EventFinish. ThirdCenterActivity posts one at startup and
     * again when it returns a result, which closes this screen.
     */
    public void onEventMainThread(EventFinish event){
        finish();
    }
}
