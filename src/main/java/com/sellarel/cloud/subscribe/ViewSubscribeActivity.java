/*
 * Shows one subscription's details and lets the user cancel it. callMe passes the subscription
 * through TemporaryData under KEY_SUBSCRIBE, and preLoadData reads it back. postInitUI fills in
 * the avatar, verified icon, name and description, or closes the screen with a toast when nothing
 * was passed. The cancel button runs a DelSubscribeTask. When the result code is 0, the
 * subscription is removed from the local cache, the property_subscribe_del event is fired and the
 * screen closes; any other code shows an error toast.
 */
package com.sellarel.cloud.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.DelSubscribeTask;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.subscribe.cache.SubscribeCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

/**
 * 查看号码详细信息
 */
public class ViewSubscribeActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * The TemporaryData key that callMe writes and preLoadData reads.
     */
    public static final String KEY_SUBSCRIBE = "key_subscribe";
    /**
     * Stays null when nothing is stored under the key, and postInitUI then closes the activity.
     */
    Subscribe subscribe;
    private RoundedImageView rivAvatar;
    private Button btnCancel;
    private ImageView ivVerityIcon;
    private TextView tvNickName, tvDescription;

    /**
     * The last deletion task, kept so that a new one is refused while it is still running.
     */
    private DelSubscribeTask task;

    /**
     * Reads param[0], so callers must pass at least one argument; only a non-null first argument
     * is saved for preLoadData.
     */
    public static void callMe(Context context, Object... param) {
        Intent i;
        if (param[0] != null) {
            TemporaryData.save(KEY_SUBSCRIBE, param[0]);
        }
        i = new Intent(context, ViewSubscribeActivity.class);
        context.startActivity(i);
    }

    @SuppressLint("InlinedApi")
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Makes the custom bar fill the action bar, with its content centered.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);
        TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setText(R.string.indicator_number_details);
        ImageButton ibLeft = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
        ibLeft.setBackgroundResource(com.sellarel.profile.R.drawable.public_ic_back);
        ibLeft.setOnClickListener(this);

        actionBar.setCustomView(view, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Sets the Toolbar insets to zero so the custom view reaches both edges; this applies only
        // once the view has a parent, which is cast to Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceStatus) {
        super.preLoadData(savedInstanceStatus);
        // Without the key, subscribe stays null and postInitUI handles the missing case.
        if (TemporaryData.containsKey(KEY_SUBSCRIBE)) {
            subscribe = (Subscribe) TemporaryData.get(KEY_SUBSCRIBE);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        initActionBar();
        setContentView(R.layout.activity_subscribe_detail);

        rivAvatar = (RoundedImageView) findViewById(R.id.tv_group_member_icon);
        ivVerityIcon = (ImageView) findViewById(R.id.iv_careabout);
        tvNickName = (TextView) findViewById(R.id.tv_group_member_nick);
        tvDescription = (TextView) findViewById(R.id.tv_group_member_age);
        btnCancel = (Button) findViewById(com.sellarel.profile.R.id.btn_cancel);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        // The return stops the view setup, because every line after it reads subscribe.
        if (subscribe == null) {
            ToastUtils.show(this, getString(R.string.unindicator_number_description));
            finish();
            return;
        }
        CloudImageLoader.getInstance().displayImage(subscribe.getHeadPortrait(), rivAvatar);

        // The verified icon is shown only when the verify value is non-empty.
        if (!TextUtils.isEmpty(subscribe.getVerify())) {
            ivVerityIcon.setVisibility(View.VISIBLE);
        } else {
            ivVerityIcon.setVisibility(View.GONE);
        }
        tvNickName.setText(subscribe.getSubscribeName());
        tvDescription.setText(subscribe.getSubscribeDescription());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelItemFromServer(ViewSubscribeActivity.this, subscribe);
            }
        });
    }

    /**
     * Starts a new task only when an account exists and no earlier task is RUNNING. A second tap
     * while the first deletion is in progress does nothing, and the method is synchronized so two
     * callers cannot both pass this check at once.
     */
    public synchronized void doDelItemFromServer(final Context context,
                                                 final Subscribe subscribe) {

        final Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
        if (currentAccount != null
                && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            task = new DelSubscribeTask(currentAccount.getAccessToken(), subscribe.getId());
            task.setProgress(new CustomDialogProgress(context,
                    getString(R.string.punlic_loading)));
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int genre, BaseResult result) {
                    super.onPostExecute(genre, result);
                    switch (result.getErrorCode()) {
                        case 0:

                            // The cache entry is removed before the event fires, so listeners such
                            // as ServiceFragment's grid redraw only after the entry is gone.
                            SubscribeCache.deleteSubscribe(currentAccount, subscribe);
                            PropertyCenter.getInstance().firePropertyChange("property_subscribe_del", null, null);
                            finish();
                            break;

                        default:
                            // Any non-zero error code is shown as a toast and the screen stays
                            // open, so the user can try again.
                            ErrorDialogUtil.showErrorToast(ViewSubscribeActivity.this,
                                    16, result.getErrorCode());
                            break;
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button in the custom action bar closes the screen.
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }

}
