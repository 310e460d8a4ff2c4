/*
 * Lists the medicines of a dose or dispensing reminder task inside ActivityMedicationContainer.
 * The account comes from the arguments, and the task id and title choice come from the host
 * activity's intent. DoseRemindController returns the task's medicines as a string, which
 * MedicineItem parses for the adapter. First launch and state restore run the same sequence: build
 * the adapter, then request the data. Back and the toolbar's left button both finish the host
 * activity.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.MedicineItem;
import com.sellarel.medication.adapter.AdapterMedicine;
import com.sellarel.medication.controllers.DoseRemindController;

import java.util.ArrayList;
import java.util.List;

public class DoseRemindFragment extends BaseFragment implements
        View.OnClickListener, ActivityMedicationContainer.OnPopBackStack {
    public static final String TAG = DoseRemindFragment.class.getSimpleName();
    private ActivityMedicationContainer mActivity;
    private View rootView;
    private DoseRemindController controller;
    private RecyclerView rvMedicines;
    private Account account;
    AdapterMedicine mAdapterMedicine;

    public static DoseRemindFragment newInstance(Account account, Bundle bundle) {
        DoseRemindFragment doseRemindFragment = new DoseRemindFragment();
        // A passed bundle is reused with the account added, so the caller's other arguments are
        // kept; null gets a fresh bundle.
        if (bundle == null)
            bundle = new Bundle();
        bundle.putSerializable("Account:current_account", account);
        doseRemindFragment.setArguments(bundle);
        return doseRemindFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to ActivityMedicationContainer. The
        // controller and account are ready before the view is built.
        this.mActivity = (ActivityMedicationContainer) activity;
        controller = DoseRemindController.getInstance();
        account = (Account) getArguments().getSerializable("Account:current_account");
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
        mActivity.setSupportActionBar(toolbar);

        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        ImageButton btLeft =
                (ImageButton) rootView.findViewById(R.id.actionbar_left);
        btLeft.setVisibility(View.VISIBLE);
        btLeft.setBackgroundResource(R.drawable.public_ic_back);
        btLeft.setOnClickListener(this);
        TextView titleTextView =
                (TextView) rootView.findViewById(R.id.actionbar_title);
        // "task_dose" shows the dose title and any other non-empty value shows the dispensing
        // title; with no value, the title is left unset here.
        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("from"))) {
            if (TextUtils.equals(getActivity().getIntent().getStringExtra("from"), "task_dose")) {
                titleTextView.setText(R.string.dose_remind);
            } else 
                titleTextView.setText(R.string.dispensing_remind);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the inflated view on later calls and detaches it from any old parent before
        // returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_medication_dose, container, false);
        }
        initActionBar();
        rvMedicines = (RecyclerView) rootView.findViewById(R.id.rv_medicines);
        rvMedicines.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMedicines.setHasFixedSize(true);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        loadListener();
        // postView runs before loadData so the adapter exists when the callback fills it.
        postView();
        loadData();
    }

    @Override
    protected void onCloudRestoreState(Bundle bundle) {
        super.onCloudRestoreState(bundle);
        loadListener();
        postView();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            mActivity.finish();
        }
    }


    private void postView() {
        if (mAdapterMedicine == null) {
            mAdapterMedicine = new AdapterMedicine(getActivity(), TAG, account);
        }
        rvMedicines.setAdapter(mAdapterMedicine);

    }

    private void loadListener() {

    }

    private void loadData() {
        int taskId = 0;
        // The task id is read from the host activity's intent and is 0 when absent.
        if (getActivity().getIntent().hasExtra("taskId")) {
            taskId = getActivity().getIntent().getIntExtra("taskId", 0);
        }
        controller.getDoseRemind(account, taskId, new ITaskCallback() {
            @Override
            public void onComplete(int flag, Object object) {
                switch (flag) {
                    case 0:
                        if (object != null) {
                            // Flag 0 carries the task's medicines as a string, which is parsed
                            // into MedicineItem rows; a null result or any other flag leaves the
                            // list unchanged. The cast requires the parser's list to be an
                            // ArrayList.
                            String content = (String) object;
                            List<MedicineItem> list = MedicineItem.parseAssignmentMedicineItem(content);
                            mAdapterMedicine.setContent((ArrayList<MedicineItem>) list);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void popBackStack() {
        mActivity.finish();
    }
}
