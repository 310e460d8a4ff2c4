/*
 * Hosts the add-note flow by reading a KarteModule bundle from the "KarteModule_List" extra. When
 * the bundle holds no modules it shows an add fragment for the bundle's type; otherwise it shows
 * an edit fragment given the whole bundle. Fragments go into the fragment container with left-push
 * animations, and back leaves the activity once the back stack is down to one entry.
 */
package com.sellarel.cloud.karte.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.ui.fragment.AddKarteFragment;
import com.sellarel.cloud.karte.ui.fragment.EditKarteFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.kidney.databinding.AddKarteContainerBinding;
import com.sellarel.mcloud.util.FragmentUtil;

/**
 * 添加病历容器
 */

public class AddKarteContainerActivity extends BaseActivity {

    AddKarteContainerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_karte_container);
        initActionBar();
        // KarteActivity.openKarteModule puts this extra; its fields are read without a null check,
        // so the extra must be present.
        KarteModule.KarteModuleBundle bundle = (KarteModule.KarteModuleBundle) getIntent().getSerializableExtra("KarteModule_List");
        if (bundle.modules == null || bundle.modules.isEmpty()) {
            //添加归档
            showFragment(AddKarteFragment.newInstance(bundle.type));
        } else {
            //编辑归档信息
            showFragment(EditKarteFragment.newInstance(bundle));
        }
    }

    private void initActionBar() {
        //初始化标题
        binding.actionbar.actionbarTitle.setText(R.string.karte_add_note);
        //设置返回按钮
        binding.actionbar.actionbarLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        binding.actionbar.actionbarLeft.setOnClickListener(new AddKarteBackListener(this));
    }


    public void showFragment(BaseFragment fragment) {
        FragmentUtil.beginTransaction(getSupportFragmentManager(), fragment)
                .setAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out)
                .commitTo(R.id.fragment);
    }


    @Override
    public void onBackPressed() {
        // Example: with three entries, one is popped and the previous fragment shows; with one or
        // zero entries, the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
