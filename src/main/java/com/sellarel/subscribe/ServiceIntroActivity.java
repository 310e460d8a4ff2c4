/*
 * Shows the introduction of one service group and lets the user follow it or stop following it.
 * The account and group come from the intent extras that callMe writes. Two loaders report to
 * onLoadComplete: GetServiceDataTask with id 1 loads the detail and parses it into the same
 * serviceGroup object, and FollowServiceTask with id 2 changes the follow state. A successful
 * follow change posts EventRefreshService, closes this screen, posts EventCloseSearch, and opens
 * the detail screen if the group is not subscribed. The cancel button toggles a popup whose only
 * entry leads to a confirmation dialog before unfollowing.
 */
package com.sellarel.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.SubscribeActivityServiceIntroBinding;
import com.sellarel.subscribe.event.EventCloseSearch;
import com.sellarel.subscribe.event.EventRefreshService;
import com.sellarel.subscribe.task.FollowServiceTask;
import com.sellarel.subscribe.task.GetServiceDataTask;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.GlideCircleTransform;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class ServiceIntroActivity extends BaseActivity implements
        Loader.OnLoadCompleteListener<BaseResult>, View.OnClickListener {

    /**
     * The extra key callMe uses for the group; the account uses the shared
     * "Account:current_account" key.
     */
    private static final String KEY_SERVICE_GROUP = "key:service_group";

    private SubscribeActivityServiceIntroBinding binding;

    private GetServiceDataTask obtainDetailLoader;
    private FollowServiceTask followLoader;
    private ServiceGroup serviceGroup;
    /**
     * Built the first time the right button is tapped, then reused and toggled.
     */
    PopupWindow popupWindow;
    private static final String KEY_FOLLOW_UP = "key:follow_up";

    public static void callMe(Context context, Account account,
                              ServiceGroup serviceGroup) {
        Intent intent = new Intent(context, ServiceIntroActivity.class);
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.putExtra(KEY_SERVICE_GROUP, serviceGroup);
        // The new-task flag lets callers pass a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The group is read once from the intent; later detail loads update this same object in
        // place.
        if (serviceGroup == null && getIntent().hasExtra(KEY_SERVICE_GROUP)) {
            serviceGroup = (ServiceGroup) getIntent().getSerializableExtra(
                    KEY_SERVICE_GROUP);
        }

        binding = DataBindingUtil.setContentView(this,
                R.layout.subscribe_activity_service_intro);

        setSupportActionBar(binding.cloudToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        binding.setItem(serviceGroup);

        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back")));

        binding.actionbarRight.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), RefResourceUtil.getDrawableId(getBaseContext(), "nav_ic_cancel")));
        //点击关闭按钮 显示 关闭popupwindow
        binding.actionbarRight.setOnClickListener(this);

        // The loaders must exist before onStart, which starts the detail load.
        onCreateLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reloads the detail.
        obtainDetailLoader.startLoading();
    }

    private void onCreateLoader() {
        Account account = getIntent() == null ? null : (Account) getIntent()
                .getSerializableExtra("Account:current_account");
        // Without a group, both tasks get service id -1, and without an account they get an empty
        // token.
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();

        obtainDetailLoader = new GetServiceDataTask(getBaseContext(), account == null ? ""
                : account.getAccessToken(), serviceId);
        // Ids 1 and 2 let onLoadComplete tell the detail result from the follow result.
        obtainDetailLoader.registerListener(1, this);

        followLoader = new FollowServiceTask(getBaseContext(), account == null ? ""
                : account.getAccessToken(), serviceId);
        followLoader.registerListener(2, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) {
            finish();
        } else if (id == RefResourceUtil.getId(getBaseContext(), "actionbar_right")) {
            showUnFollowDialog(v);
        }
    }

    private void showUnFollowDialog(View v) {
        if (popupWindow == null) {

            popupWindow = new PopupWindow(v.getContext());

            TextView text = new TextView(v.getContext());
            text.setText("取消关注");
            text.setTextColor(Color.parseColor("#000000"));
            text.setPadding(0, 10, 0, 0);
            text.setBackgroundResource(R.drawable.introduction_bg_square);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                }
            });

            popupWindow.setContentView(text);
            //设置的高度，这里必须要设置
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置宽度，如果高、宽都不设置，会导致popupwindow不能显示
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置内边距
            popupWindow.getContentView().setPadding(60, 30, 60, 20);
            //设置PopupWindow可获取焦点和触摸事件
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.update();
            //设置背景图片
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.introduction_bg_square));

            popupWindow.setOutsideTouchable(true);
        }

        // A second tap on the same button dismisses the popup instead of showing it again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v);

        } else {
            popupWindow.dismiss();
        }
    }

    final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定取消关注");
        builder.setMessage("取消关注后，您在该服务号内的所有服务（包括购买的各类会员服务）都将失效！");
        builder.setPositiveButton(R.string.confirm_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unFollow();
                    }
                });
        builder.setNegativeButton(R.string.cancel_text, null);
        Dialog dialog = builder.create();
        // Any way of closing the dialog, confirm or cancel, also closes the popup; the popup must
        // already exist, which holds because only its entry opens this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupWindow.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are detached so finished loads no longer call back into a destroyed
        // activity.
        followLoader.unregisterListener(this);
        obtainDetailLoader.unregisterListener(this);
    }

    /**
     * 关注公众号
     */
    public void follow(View view) {
        // follow passes false to setIsFollow and unFollow passes true; both run the same loader,
        // so their results arrive with id 2.
        followLoader.setIsFollow(false).startLoading();
    }

    public void unFollow() {
        followLoader.setIsFollow(true).startLoading();
    }

    /**
     * A static data binding adapter for the "bind:avatar" attribute; it loads the URL with Glide
     * and applies GlideCircleTransform.
     */
    @BindingAdapter("bind:avatar")
    public static void loadImage(ImageView view, String avatar) {
        Glide.with(view.getContext())
                .load(avatar)
                .transform(new GlideCircleTransform(view.getContext()))
                .into(view);
    }

    /**
     * Only a TextView works as the trigger; its text becomes the menu description and the group's
     * price URL becomes the data.
     */
    public void toPricePage(View view) {
        if (view instanceof TextView) {
            Account account = getIntent() == null ? null : (Account) getIntent()
                    .getSerializableExtra("Account:current_account");
            WebViewActivity.callMe(getBaseContext(), account, new StatusMenu.Menu()
                    .setData(serviceGroup.getPriceUrl()).setDesc(((TextView) view).getText().toString()));
        }
    }

    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult data) {
        // Results that arrive after finish() has been called are dropped.
        if (isFinishing())
            return;

        if (data == null) {
            if (binding != null)
                Snackbar.make(binding.getRoot(), "没有数据", Snackbar.LENGTH_SHORT)
                        .show();
        } else {
            // The cast assumes that every non-null result from both loaders is a
            // NetworkClientResult.
            NetworkClientResult result = (NetworkClientResult) data;
            switch (result.getErrorCode()) {
                case 0:
                    if (loader.getId() == 1) {
                        ServiceGroup.parse(result.getResponseResult(),
                                serviceGroup);
                    } else {
                        // The refresh event is posted before finishing and the close-search event
                        // after it; both go out before the detail screen may be opened.
                        EventBus.getDefault().post(new EventRefreshService());
                        finish();
                        EventBus.getDefault().post(new EventCloseSearch());
                        Account account = getIntent() == null ? null : (Account) getIntent()
                                .getSerializableExtra("Account:current_account");

                        // Opens the detail screen only when getSubscribe is false on the group as
                        // last parsed.
                        if (!serviceGroup.getSubscribe()) {
                            ServiceDetailActivity.callMe(this, account, serviceGroup);
                        }
                    }
                    break;
                default:
                    if (binding != null)
                        Snackbar.make(binding.getRoot(),
                                result.getErrorMessage() + "",
                                Snackbar.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
