/*
 * Shows a medicine's detail page in a CloudWebView that carries the account's authorization. The
 * page address comes from the "medicine_url" argument and is loaded on first launch and again on
 * state restore. The arguments and the account are read in onAttach and kept for back navigation.
 * Going back renders FragmentSelectMedication or MedicationPlanFragment and hands it this
 * fragment's own argument bundle.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.cloud.widget.CloudWebView;

/**
 * 药物详情界面
 */
public class MedicineDetailFragment extends BaseFragment implements View.OnClickListener, ActivityMedicationContainer.OnPopBackStack {

    private ActivityMedicationContainer mActivity;
    private View rootView;

    public static final String TAG = MedicineDetailFragment.class.getSimpleName();
    private CloudWebView wvMedicineDetail;

    private Bundle mBundle;
    private Account account;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActivityMedicationContainer) activity;

        // Falls back to an empty bundle, so the later containsKey and putSerializable calls on
        // mBundle need no null checks.
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        if (mBundle.containsKey("Account:current_account"))
            account = (Account) mBundle.getSerializable("Account:current_account");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is released when the fragment is destroyed; the null check covers a
        // fragment that never created its view.
        if (wvMedicineDetail != null) {
            wvMedicineDetail.destroy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and reuses the same root view on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.medicine_detail_fragment, container, false);
        }
        initActionBar();

        wvMedicineDetail = (CloudWebView) rootView.findViewById(R.id.wv_mdf_medicine_detail);
        // 认证
        wvMedicineDetail.setAuthorization(account);

        // Detaches a reused root view from its previous container so it can be returned and
        // attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.actionbar_left) {
            popBackStack();
        }
    }


    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        postView();
        loadListener();
    }

    @Override
    protected void onCloudRestoreState(Bundle savedInstanceState) {
        super.onCloudRestoreState(savedInstanceState);
        // Restore runs the same two steps as first launch, in the other order, so the page URL is
        // loaded again.
        loadListener();
        postView();
    }

    private void postView() {

        Bundle bundle = getArguments();
        // Reads the arguments again instead of using mBundle; with no "medicine_url" key, nothing
        // is loaded and the web view stays empty.
        if (bundle != null && bundle.containsKey("medicine_url")) {
            String url = bundle.getString("medicine_url");
            wvMedicineDetail.loadUrl(url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadListener() {

    }


    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
        mActivity.setSupportActionBar(toolbar);
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.actionbar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.public_ic_back);
        leftButton.setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
        title.setText(R.string.medication_detail_actionbar_title);

        ImageButton rightImageButton = (ImageButton) rootView.findViewById(R.id.actionbar_right);
        rightImageButton.setVisibility(View.GONE);
    }

    @Override
    public void popBackStack() {

        BaseFragment fragment;

        // The target is chosen only by whether FragmentSelectMedication.TAG is a key in the
        // arguments; without it, back always leads to the plan screen.
        if (mBundle.containsKey(FragmentSelectMedication.TAG))
            fragment = new FragmentSelectMedication();
        else
            fragment = new MedicationPlanFragment();

        // The same Bundle object that is this fragment's arguments becomes the target's arguments,
        // so every key, including the URL and the origin marker, is passed along.
        mBundle.putSerializable("Account:current_account", account);
        popBack(mBundle, true, fragment);
    }

    /**
     * When isValid is false the target keeps whatever arguments it already has; popBackStack
     * always passes true.
     */
    private void popBack(@Nullable Bundle args, boolean isValid, @NonNull BaseFragment target) {
        if (isValid) {
            target.setArguments(args);
        }
        mActivity.renderFragment(target);
    }
}
