/*
 * Shows the history records of a single medicine, passed in through the fragment arguments.
 * newInstance puts the account into the caller's bundle, which also carries the record list under
 * "medicine_sub_history". onCreateView inflates the view once and finds the header and list views.
 * onCloudFirstTimeLaunched then calls postData, which attaches the adapter, fills the header from
 * the first record and hands every record to the adapter. Going back, by the toolbar button or the
 * container's popBackStack, either finishes the activity or renders MedicationHistoryFragment for
 * the same account, depending on a key in the arguments.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ListUtils;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.medication.adapter.MedicationSubHistoryAdapter;
import com.sellarel.medication.utils.MedicationUtil;
import com.sellarel.widget.RoundedImageView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 用药提醒——历史记录——二级界面
 */
public class MedicationSubHistoryFragment extends BaseFragment implements View.OnClickListener, ActivityMedicationContainer.OnPopBackStack {

    public static final String TAG = MedicationSubHistoryFragment.class.getSimpleName();
    private ActivityMedicationContainer mActivity;
    private View rootView;

    private MedicationSubHistoryAdapter mMedicationSubHistoryAdapter;

    private RoundedImageView rivMedicine;
    private TextView tvMedicineName;
    private RecyclerView rvSubHistory;

    private Account account;
    /**
     * Arguments kept by postData; performLeft reads this field, so back navigation relies on
     * postData having run first.
     */
    private Bundle mBundle;

    /**
     * Adds the account to the caller's own bundle rather than to a copy, then makes that bundle
     * the arguments, so any other keys the caller put in (the record list, the archive marker)
     * travel with it.
     */
    public static MedicationSubHistoryFragment newInstance(Account account, @NonNull Bundle bundle) {

        MedicationSubHistoryFragment fragment = new MedicationSubHistoryFragment();
        bundle.putSerializable("Account:current_account", account);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is ActivityMedicationContainer; every
        // later call to mActivity relies on that type.
        mActivity = (ActivityMedicationContainer) activity;
    }

    @Override
    protected void initActionBar() {

        // Reads from rootView, so it only works once onCreateView has inflated it.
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
        title.setText(R.string.medication_history);

        TextView rightText = (TextView) rootView.findViewById(R.id.actionbar_right);
        rightText.setVisibility(View.GONE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept between onCreateView calls, so the divider decoration is added
        // only on first inflation; adding it on each call would stack extra dividers.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.medication_sub_history_fragment, container, false);
            ((RecyclerView) rootView.findViewById(R.id.rv_mshf_medicines))
                    .addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        }
        initActionBar();

        rivMedicine = (RoundedImageView) rootView.findViewById(R.id.riv_lshh_medicine);
        tvMedicineName = (TextView) rootView.findViewById(R.id.tv_lshh_medicine_name);
        rvSubHistory = (RecyclerView) rootView.findViewById(R.id.rv_mshf_medicines);
        rvSubHistory.setLayoutManager(new LinearLayoutManager(mActivity));
        rvSubHistory.setHasFixedSize(true);

        // A reused root view may still belong to its old container; it is detached here because a
        // view with a parent cannot be added to a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        // postData writes into views found in onCreateView, so this callback must run after the
        // view exists.
        postData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.actionbar_left) {
            performLeft();
        }
    }

    /**
     * Builds the adapter only once and attaches it, so postData always has an adapter to fill.
     */
    private void postView() {
        if (mMedicationSubHistoryAdapter == null)
            mMedicationSubHistoryAdapter = new MedicationSubHistoryAdapter(mActivity);

        rvSubHistory.setAdapter(mMedicationSubHistoryAdapter);
    }

    private void postData() {

        mBundle = getArguments();
        postView();

        if (mBundle != null && mBundle.containsKey("Account:current_account")) {
            account = (Account) mBundle.getSerializable("Account:current_account");
        }

        if (mBundle != null && mBundle.containsKey("medicine_sub_history")) {

            // An empty or missing list also leaves the header blank.
            ArrayList<Medication> medications = mBundle.getParcelableArrayList("medicine_sub_history");
            // An empty or missing list returns here.
            if (ListUtils.isEmpty(medications))
                return;

            // The header shows only the first record: with three records, record 0 supplies the
            // icon (chosen by its unit) and the name, while the list shows all three.
            Medication medication = medications.get(0);
            rivMedicine.setImageResource(MedicationUtil.getResourceIDByUnit(mActivity, medication.getUnit()));
            tvMedicineName.setText(medication.getMedicineName());

            mMedicationSubHistoryAdapter.setContent(medications);
        }
    }

    @Override
    public void popBackStack() {
        performLeft();
    }

    private void performLeft() {

        // The presence of the MedicationArchiveFragment.TAG key alone decides; its value is never
        // read, and when it is present the whole activity closes.
        if (mBundle.containsKey(MedicationArchiveFragment.TAG)) {
            mActivity.finish();
            return;
        }

        // Without that key, the history overview for the same account replaces this screen.
        mActivity.renderFragment(MedicationHistoryFragment.newInstance(account));
    }
}
