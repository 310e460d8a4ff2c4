/*
 * Navigation screen for one service group. It reads the Account and ServiceGroup from the intent,
 * binds the group to the layout and loads ServiceMenuFragment with both. The toolbar's left button
 * closes the screen, and the right one, labelled "team introduction", opens ServiceIntroActivity
 * with the same account and group. As a SelectedIdProvider it always reports null, and loadImage
 * is a static pass-through to ViewUtils.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.ViewUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.ActivityServiceMenuBinding;
import com.sellarel.subscribe.fragment.ServiceMenuFragment;
import com.sellarel.subscribe.listener.SelectedIdProvider;

import java.io.Serializable;

/**
 * 服务导航页面.
 */
public class ServiceMenuActivity extends BaseActivity implements View.OnClickListener, SelectedIdProvider {

    /**
     * 启动当前Activity的Intent的Key - Account
     */
    private Account account;
    /**
     * Taken from the "ServiceGroup" extra, then bound to the layout and passed to both the
     * fragment and the intro screen.
     */
    private ServiceGroup group;

    /**
     * 界面刷新组件
     */
    private ActivityServiceMenuBinding binding;

    @Override
    public Integer getSelectedId() {
        // This screen has no selection, so every call returns null.
        return null;
    }

    public static void start(Context context, Account account, ServiceGroup data) {
        Intent intent = new Intent(context, ServiceMenuActivity.class);
        intent.putExtra(Account.TAG, (Serializable) account);
        intent.putExtra("ServiceGroup", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_menu);
        // The transaction begins before the extras are read but is committed only after the
        // fragment has been built from them.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        bindViews();

        account = (Account) getIntent().getSerializableExtra(Account.TAG);
        group = (ServiceGroup) getIntent().getSerializableExtra("ServiceGroup");

        binding.setGroup(group);
        // The replace runs on every create, including recreation, so the fragment is rebuilt from
        // the intent each time.
        transaction.replace(R.id.fragment, ServiceMenuFragment.newInstance(group, account)).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left) {
            finish();
        } else if (id == R.id.actionbar_right) {
            // Hands the same account and group the menu screen was started with to the intro
            // screen.
            ServiceIntroActivity.callMe(getBaseContext(), account, group);
        }
    }

    /**
     * binding and refresh the view
     */
    private void bindViews() {
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.actionbarRightIcon.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "nav_ic_teamintroduction"));
        binding.actionbarRightText.setText("团队介绍");
        // Both toolbar buttons report to onClick, which tells them apart by view id.
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarRight.setOnClickListener(this);
    }

    /**
     * loading image and update the imageView
     *
     * @param target   imageView that be updated
     * @param imageUrl the url about image displayed
     */
    public static void loadImage(ImageView target, String imageUrl) {
        // ViewUtils takes the url first and the view second, the reverse of this method's
        // parameters.
        ViewUtils.displayImage(imageUrl, target);
    }
}
