/*
 * Shows a service's description. start puts the account and menu into the intent, and onCreate
 * reads them back, sets the toolbar's back arrow and the menu name, then loads ServiceDescFragment
 * with the account, the menu and the menu's type id. The back arrow closes the screen through the
 * activity's own click handler.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.bean.ServiceMenu;
import com.sellarel.subscribe.databinding.ActivityServiceDes2Binding;
import com.sellarel.subscribe.fragment.ServiceDescFragment;

import java.io.Serializable;

public class ServiceFaceActivity extends BaseActivity implements View.OnClickListener {

    private ServiceMenu menu;

    private ActivityServiceDes2Binding binding;

    /**
     * start params: Account and ServiceMenu, the ServiceMenu's typeId is passed to the description fragment
     */
    public static void start(Context context, Account account, ServiceMenu menu) {
        Intent intent = new Intent(context, ServiceFaceActivity.class);
        intent.putExtra("ServiceMenu", menu);
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_des_2);

        Intent intent = getIntent();
        // With no intent, a short toast is shown and the screen closes before any fragment is
        // loaded.
        if (intent == null) {
            Toast.makeText(this, "parameter is error", 0).show();
            finish();
            return;
        }

        Account account = (Account) intent.getSerializableExtra(Account.TAG);
        menu = (ServiceMenu) intent.getSerializableExtra("ServiceMenu");

        bindViews();

        // Needs the ServiceMenu extra: bindViews skips the title for a null menu, but getTypeId is
        // called on the menu directly here.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.service_fragment, ServiceDescFragment.newInstance(account, menu, menu.getTypeId())).commit();
    }

    private void bindViews() {
        binding.toolbar.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        // With no menu, the title keeps its layout default.
        if (menu != null) {
            binding.toolbar.actionbarTitle.setText(menu.getName());
        }
        binding.toolbar.actionbarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back arrow is wired to this listener.
        if (viewId == R.id.actionbar_left) {
            finish();
        }
    }

}
