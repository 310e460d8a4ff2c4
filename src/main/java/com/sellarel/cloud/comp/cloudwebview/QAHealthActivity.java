/*
 * Fetches a health questionnaire from the server, shows it in a list, and submits the user's
 * answers with the same task class. loadQAHealthList runs EditQAHealthTask with no answers. On a
 * non-empty result it saves the list, type, id, full flag and callback in TemporaryData and starts
 * this screen with an empty Intent. preLoadData reads those values back and builds the adapter,
 * and initUI shows it or closes the screen. The confirm button checks for unanswered items, then
 * answerQAHealthList sends the adapter's content, copies profile values from TemporaryData into
 * the current account and reports to the stored callback.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.EditQAHealthTask;
import com.sellarel.cloud.comp.cloudwebview.adapter.QAHealthAdapter;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The back button and the confirm button both use this activity as their click listener, and
 * onClick tells them apart by view id.
 */
public class QAHealthActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * TemporaryData key for the fetched questionnaire list; loadQAHealthList writes it and
     * preLoadData reads it.
     */
    public static final String KEY_QA_LIST = "key_qa_list";

    /**
     * These keys move the request parameters and callback from loadQAHealthList into this screen,
     * so submission reuses the same type, id and full flag as the fetch.
     */
    public static final String KEY_QA_TYPE = "key_qa_type";
    public static final String KEY_QA_OTHER_ID = "key_qa_other_id";
    public static final String KEY_QA_FULL = "key_qa_full";
    public static final String KEY_QA_CALLBACK = "key_qa_callback";


    private List<QAHealth> qaList;

    private ListView lv;
    private QAHealthAdapter adapter;
    /**
     * Default title, replaced in preLoadData when TemporaryData holds "webview_title".
     */
    private String title = CloudApplication.convertString(R.string.health_assessment);
    private String qaType;
    /**
     * qaOtherId and isComplete stay null when their keys are absent and are passed to the task
     * unchanged.
     */
    private Integer qaOtherId;
    private Boolean isComplete;
    /**
     * Callback supplied by whoever started the load; it is handed over through TemporaryData
     * because the Intent carries no extras.
     */
    private ITaskCallback callback;


    /**
     * Starts the screen with an empty Intent, so every input must already be in TemporaryData.
     */
    public static void callMe(Context context) {
        Intent intent = new Intent(context, QAHealthActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    private void initActionbar() {
        ActionBar abar = this.getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null root; its layout params are supplied later through setCustomView.
        final View customNav = LayoutInflater.from(this)
                .inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

        TextView textviewTitle = (TextView) customNav.findViewById(com.sellarel.profile.R.id.actionbar_title);
        textviewTitle.setText(title);
        ImageButton btn_nav_left = (ImageButton) customNav.findViewById(com.sellarel.profile.R.id.actionbar_left);
        btn_nav_left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        btn_nav_left.setOnClickListener(this);

        ImageButton btn_nav_right = (ImageButton) customNav.findViewById(com.sellarel.profile.R.id.actionbar_right);
        btn_nav_right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        btn_nav_right.setOnClickListener(this);

        abar.setCustomView(customNav, lp);
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setDisplayShowCustomEnabled(true);
        // Clears the Toolbar's content insets so the custom view spans the full width; the cast
        // expects the custom view's parent to be a Toolbar.
        if (abar.getCustomView() != null && abar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) abar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        if (TemporaryData.containsKey("webview_title")) {
            this.title = (String) TemporaryData.get("webview_title");
        }

        // The adapter is built only when a non-null list was stored; otherwise it stays null and
        // initUI closes the screen.
        if (TemporaryData.containsKey(KEY_QA_LIST)) {
            qaList = (List<QAHealth>) TemporaryData.get(KEY_QA_LIST);
            if (qaList != null) {
                adapter = new QAHealthAdapter(this);
                adapter.setContent(qaList);
            }
        }

        if (TemporaryData.containsKey(KEY_QA_TYPE)) {
            this.qaType = (String) TemporaryData.get(KEY_QA_TYPE);
        }

        if (TemporaryData.containsKey(KEY_QA_OTHER_ID)) {
            this.qaOtherId = (Integer) TemporaryData.get(KEY_QA_OTHER_ID);
        }

        if (TemporaryData.containsKey(KEY_QA_FULL)) {
            this.isComplete = (Boolean) TemporaryData.get(KEY_QA_FULL);
        }

        if (TemporaryData.containsKey(KEY_QA_CALLBACK)) {
            this.callback = (ITaskCallback) TemporaryData.get(KEY_QA_CALLBACK);
        }
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionbar();
        setContentView(R.layout.activity_qahealth_setting);
        lv = (ListView) findViewById(R.id.lv_qa);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Relies on preLoadData having built the adapter; without it, a toast is shown and the
        // activity finishes instead of showing an empty list.
        if (adapter != null) {
            lv.setAdapter(adapter);
        } else {
            ToastUtils.show(getApplicationContext(),getString(R.string.pull_questionnaire_failure));
            finish();
        }
    }

    @Deprecated
    public static void loadQAlist(final Context context, String type, Integer otherId, Boolean isFull, final ITaskCallback callback) {
        Account user = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = user.getAccessToken();
        // A null answer list makes the task a fetch rather than a submission.
        EditQAHealthTask task = new EditQAHealthTask(accessToken, type, null, otherId, isFull);
        task.setTaskHost(new TaskHost() {
            @Override
            public final void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);
                List<QAHealth> qaList = null;
                switch (result.getErrorCode()) {
                    case 0: {
                        qaList = QAHealth.createQAHealthList((NetworkClientResult) result);

                        break;
                    }
                    case 10001:
                        ToastUtils.show(context, context.getResources().getString(R.string.pull_questionnaire_failure));
                    default:
                        ErrorDialogUtil.showErrorToast(context, 13, result.getErrorCode());
                        break;
                }

                if (callback != null) {
                    callback.onComplete(result.getErrorCode(), qaList);

                }
            }

        });

        task.execute();
    }

    /**
     * Fetches the questionnaire behind a loading dialog and opens this screen only when the parsed
     * list has at least one item.
     */
    public static void loadQAHealthList(final Context context, final String type, final Integer otherId, final Boolean isFull, final ITaskCallback callback) {
        Account user = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = user.getAccessToken();
        EditQAHealthTask task = new EditQAHealthTask(accessToken, type, null, otherId, isFull);
        task.setProgress(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        task.setTaskHost(new TaskHost() {
            @Override
            public final void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);

                switch (result.getErrorCode()) {
                    case 0: {
                        List<QAHealth> qaList = QAHealth.createQAHealthList((NetworkClientResult) result);

                        // A null or empty list still counts as success: the screen is not opened
                        // and the callback gets code 0 with null data. For non-zero codes the
                        // callback is not called at all.
                        if (qaList != null && qaList.size() > 0) {
                            // All five values must be saved before callMe, because the new
                            // activity reads them in preLoadData.
                            TemporaryData.save(KEY_QA_LIST, qaList);
                            TemporaryData.save(KEY_QA_TYPE, type);
                            TemporaryData.save(KEY_QA_OTHER_ID, otherId);
                            TemporaryData.save(KEY_QA_FULL, isFull);
                            TemporaryData.save(KEY_QA_CALLBACK, callback);

                            QAHealthActivity.callMe(context);
                        } else {
                            if (callback != null) {
                                callback.onComplete(result.getErrorCode(), null);
                            }
                        }
                        break;
                    }
                    case 10001:
                        ToastUtils.show(context, context.getResources().getString(R.string.pull_questionnaire_failure));
                    default:
                        ErrorDialogUtil.showErrorToast(context, 13, result.getErrorCode());
                        break;
                }
            }

        });

        task.execute();
    }

    /**
     * Debug output of each answer as key:value, or a single line when the list is null.
     */
    private void print(List<QAHealth> qaList) {
        if (qaList == null) {
            Log.d(QAHealthActivity.class.getSimpleName(), "empty answers.");
            return;
        }
        for (QAHealth qaHealth : qaList) {
            Log.d(QAHealthActivity.class.getSimpleName(), qaHealth.getProfileidKey() + ":" + qaHealth.getProfileidValue());
        }
    }

    /**
     * Submits the answered list with the parameters the questionnaire was fetched with; on code 0
     * it updates the local account before notifying the callback.
     */
    public void answerQAHealthList(final Context context, List<QAHealth> qaList, String type, Integer otherId, Boolean isFull, final ITaskCallback callback) {
        print(qaList);
        Account user = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = user.getAccessToken();
        // The same task class as the fetch, now carrying the answers in place of null.
        EditQAHealthTask task = new EditQAHealthTask(accessToken, type, qaList, otherId, isFull);
        task.setProgress(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);

                switch (result.getErrorCode()) {
                    case 0: {
                        // Runs before the callback, so the caller sees the updated account fields
                        // when it is notified.
                        doUpdateAccountInfo();

                        JSONObject jsonObj = ((NetworkClientResult) result).getResponseResult();
                        int count = 0;
                        if (jsonObj.has("count") && !jsonObj.isNull("count")) {
                            try {
                                count = jsonObj.getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The callback is reached only on code 0, with null data; other codes show
                        // a toast and the callback is not called.
                        if (callback != null) {
                            callback.onComplete(result.getErrorCode(), null);
                        }
                    }
                    break;
                    case 10001:
                        // The toast uses the application context, while the error toast below uses
                        // the passed context.
                        ToastUtils.show(QAHealthActivity.this.getApplicationContext(), context.getResources().getString(R.string.pull_questionnaire_submit));
                    default:
                        ErrorDialogUtil.showErrorToast(context, 13, result.getErrorCode());
                        break;
                }

            }
        });

        task.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.sellarel.profile.R.id.actionbar_left: {
                this.finish();
                break;
            }
            case com.sellarel.profile.R.id.actionbar_right: {
                // An unanswered question is refused: the list goes to the first one.
                if (adapter.getUnFilledNum() > 0) {
                    ToastUtils.show(this, getString(R.string.qa_unfilled));
                    lv.setSelection(adapter.getTopUnFilledPos());
                    break;
                }
                // Sends the adapter's current content, which holds the user's answers, with the
                // type, id, full flag and callback restored in preLoadData.
                answerQAHealthList(this, adapter.getContent(), this.qaType, this.qaOtherId, this.isComplete, this.callback);
                break;
            }
        }
    }

    /**
     * Copies profile values from TemporaryData into the current account; an empty or missing value
     * leaves that account field unchanged.
     */
    final void doUpdateAccountInfo() {

        String tall = (String) TemporaryData.get("tall");
        String weight = (String) TemporaryData.get("weight");
        String birthday = (String) TemporaryData.get("birthday");
        String prebornayDay = (String) TemporaryData.get("prebornaday");
        String gender = (String) TemporaryData.get("gender");

        // All fields share one try block, so a bad value stops the fields after it while earlier
        // ones stay set. For example, tall "170" sets 170.0 and then weight "abc" throws
        // NumberFormatException, so birthday, the other date and gender are skipped.
        try {

            Account account = AccountProxy.getInstance().getCurrentAccount();

            if (!TextUtils.isEmpty(tall))
                account.setTall(Float.valueOf(tall));
            if (!TextUtils.isEmpty(weight))
                account.setWeight(Float.valueOf(weight));
            if (!TextUtils.isEmpty(birthday))
                account.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            if (!TextUtils.isEmpty(prebornayDay))
                account.setPrebornday(prebornayDay);
            if (!TextUtils.isEmpty(gender)) {
                // A gender equal to this literal sets male to true; any other non-empty value sets
                // it to false.
                boolean isMale = TextUtils.equals("男", gender);
                account.setMale(isMale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
