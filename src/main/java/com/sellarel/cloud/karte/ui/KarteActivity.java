/*
 * Lists notes through a KarteListFragment and lets the user filter them and add new ones. After
 * injection and attachView, the presenter loads notes for filterType and answers through one of
 * two methods. showKartes records the filter that was applied and fills the fragment;
 * openKarteModule starts AddKarteContainerActivity with request code 105. The bottom add dialog
 * reports its clicks to this activity's onClick, which asks the presenter for modules of kind 1, 2
 * or 3.
 */
package com.sellarel.cloud.karte.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.di.BaseDIActivity;
import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.presenter.KartePresenter;
import com.sellarel.cloud.karte.presenter.contract.KarteContract;
import com.sellarel.cloud.karte.ui.fragment.KarteListFragment;
import com.sellarel.framework.fragment.BottomDialogFragment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.kidney.databinding.KarteActivityBinding;
import com.sellarel.mcloud.util.FragmentUtil;
import com.sellarel.mcloud.util.PopupMenuHelper;

import java.util.List;

/**
 * 病历主页
 */

public class KarteActivity extends BaseDIActivity<KartePresenter> implements View.OnClickListener, KarteContract.KarteView {

    KarteActivityBinding binding;

    private KarteListFragment listFragment;
    private int filterType = 0; //默认筛选列表为全部类型
    String[] menuItems;

    public static void start(Context context) {
        Intent intent = new Intent(context, KarteActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_karte);
        binding.llAddRecord.setOnClickListener(this);
        initActionBar();

        listFragment = KarteListFragment.newInstance();
        FragmentUtil.show(getSupportFragmentManager(), listFragment, R.id.fragment);
        // attachView and loadKartes both use presenter, so injection must come first.
        buildComponent().inject(this);
        attachView();
        presenter.loadKartes(this, filterType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on an OK result for request 105 that carries data. Example: with filterType
        // 2, a returned type of 3 skips the reload, while filterType 0 reloads for any type,
        // including -1 when the extra is absent.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 105 && data != null) {
            int type = data.getIntExtra("type", -1);
            if (type == filterType || filterType == 0) {
                getPresenter().loadKartes(this, filterType);
            }
        }
    }

    private void initActionBar() {
        binding.actionbar.actionbarLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        binding.actionbar.actionbarLeft.setOnClickListener(this);
        binding.actionbar.actionbarTitle.setText(R.string.module_karte);
        binding.actionbar.actionbarRight.setImageResource(R.drawable.zlrecord_chooseicon);
        binding.actionbar.actionbarRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both action bar ids come from the profile module's R, not this module's.
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                showFilterMenu(v);
                break;
            case R.id.ll_add_record:
                // setListener passes this activity, so tv_operation_note, tv_out_hosp and
                // tv_other_note land in the cases below; tv_off matches no case.
                BottomDialogFragment.newInstance(R.layout.dialog_fragment_add_karte_record,
                        new int[]{R.id.tv_operation_note, R.id.tv_out_hosp, R.id.tv_other_note, R.id.tv_off})
                        .setListener(KarteActivity.this)
                        .show(getSupportFragmentManager(), "BottomFragment");

                break;
            case R.id.tv_operation_note:
                //手术记录（1）
                presenter.loadKarteModules(this, 1);
                break;

            case R.id.tv_out_hosp:
                // Kinds 2 and 3 follow the same numbering as filterType, which onActivityResult
                // compares with the returned type.
                presenter.loadKarteModules(this, 2);
                break;

            case R.id.tv_other_note:
                presenter.loadKarteModules(this, 3);
                break;
        }
    }

    private void showFilterMenu(View v) {
        // Labels are built on the first open and then reused, in the order operation, discharge,
        // other, all. The current filterType's item is the selection.
        if (menuItems == null) {
            menuItems = new String[]{getString(R.string.karte_operation_note), getString(R.string.karte_discharge_summary), getString(R.string.karte_other_note),
                    getString(R.string.karte_all)};
        }
        // Example: filterType 0 selects index 3, the all label; filterType 1 selects index 0, the
        // operation label.
        PopupMenuHelper.with(this)
                .setItems(menuItems, (filterType + 3) % 4)
                .setListener(new KarteMenuListener(this))
                .showAsDropDown(v, -120, 0);
    }


    @Override
    public void showKartes(int type, List<Karte> kartes) {
        // filterType changes only here, so later reloads reuse the filter the presenter last
        // applied.
        filterType = type;
        listFragment.setKartes(kartes);
    }

    @Override
    public void openKarteModule(int type, List<KarteModule> modulesWithData) {
        KarteModule.KarteModuleBundle moduleBundle = new KarteModule.KarteModuleBundle();
        moduleBundle.modules = modulesWithData;
        moduleBundle.type = type;
        Intent intent = new Intent(this, AddKarteContainerActivity.class);
        intent.putExtra("KarteModule_List", moduleBundle);
        // onActivityResult reloads only for this request code.
        startActivityForResult(intent, 105);

    }
}
