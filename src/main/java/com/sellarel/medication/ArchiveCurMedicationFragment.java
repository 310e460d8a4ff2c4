/*
 * Shows the account's current medicines as a list inside ActivityMedicationContainer. After the
 * view is built, onActivityCreated reads the account from the arguments, asks MedicationController
 * for the list and attaches an adapter, which the callback fills. The add button swaps
 * FragmentAddMedication into the same container, while back finishes the whole activity.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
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
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.medication.adapter.ArchiveCurMedicineAdapter;
import com.sellarel.medication.base.TemporaryData;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.ArrayList;

public class ArchiveCurMedicationFragment extends BaseFragment implements View.OnClickListener, ActivityMedicationContainer.OnPopBackStack {

    /**
     * Serves as the marker extra that makes the container show this fragment, and as the value
     * saved before the add screen opens.
     */
    public static final String TAG = ArchiveCurMedicationFragment.class.getSimpleName();
    private ActivityMedicationContainer mActivity;
    private View rootView;
    private Account account;
    private MedicationController controller;
    private RecyclerView rvCurMedicines;
    /**
     * Created once in postView and kept when the view is recreated; the list callback writes into
     * it.
     */
    ArchiveCurMedicineAdapter archiveCurMedicineAdapter;

    /**
     * The account travels in the arguments and is read back in loadData.
     */
    public static ArchiveCurMedicationFragment newInstance(Account account) {

        Bundle args = new Bundle();
        args.putSerializable("Account:current_account", account);
        ArchiveCurMedicationFragment fragment = new ArchiveCurMedicationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            popBackStack();
        } else if (v.getId() == R.id.actionbar_right) {
            // Acts only when hosted by the container, since the add screen is swapped into its
            // container view. The tag is saved in TemporaryData and also passed in the new
            // fragment's arguments.
            if (getActivity() instanceof ActivityMedicationContainer) {
                TemporaryData.save(TAG, TAG);
                Bundle bundle = new Bundle();
                bundle.putString(TAG, TAG);
                ((ActivityMedicationContainer) getActivity()).renderFragment(FragmentAddMedication.newInstance(account, bundle));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        controller = MedicationController.getInstance();
        // initActionBar calls methods on mActivity, so this fragment relies on being attached to
        // ActivityMedicationContainer.
        if (activity instanceof ActivityMedicationContainer)
            this.mActivity = (ActivityMedicationContainer) activity;
    }

    @Override
    protected void initActionBar() {
        // Called from onCreateView after rootView is inflated, because every view here is looked
        // up on it.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
        mActivity.setSupportActionBar(toolbar);

        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        ImageButton left_btn = (ImageButton) rootView.findViewById(R.id.actionbar_left);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.public_ic_back);
        left_btn.setOnClickListener(this);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.medication_archive_cur_medicine);

        ImageButton rightButton = (ImageButton) rootView.findViewById(R.id.actionbar_right);
        rightButton.setBackgroundResource(R.drawable.actionbar_ic_add);
        rightButton.setOnClickListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused each time the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.archive_cur_medication_fragment, container, false);
        }

        initActionBar();
        rvCurMedicines = (RecyclerView) rootView.findViewById(R.id.rv_acmf_medicines);
        // The layout manager is set only after this check, so the divider is added on the first
        // pass alone. On a reused rootView the manager already exists, and no second divider is
        // stacked.
        if (rvCurMedicines.getLayoutManager() == null)
            rvCurMedicines.addItemDecoration(new SimpleItemDecoration(getActivity()));
        rvCurMedicines.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCurMedicines.setHasFixedSize(true);

        // A reused rootView may still be attached to its old parent. It is detached because a view
        // can have only one parent when the container adds it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData sets account before postView runs, so the adapter is built with that account.
        loadData();
        postView();
    }
    private void postView() {
        if (archiveCurMedicineAdapter == null)
            archiveCurMedicineAdapter = new ArchiveCurMedicineAdapter(account);
        rvCurMedicines.setAdapter(archiveCurMedicineAdapter);
    }

    private void loadData() {
        account = (Account) getArguments().getSerializable("Account:current_account");

        // Results come back through the callback. Flag 0 with a non-null, non-empty list replaces
        // the adapter content; an empty list, a null result or any other flag leaves the list as
        // it was.
        controller.obtainMedicineList(getActivity(), account.getAccessToken(), null, new ITaskCallback() {
            @Override
            public void onComplete(int flag, Object object) {
                switch (flag) {
                    case 0:
                        if (object!=null){
                            ArrayList list = (ArrayList) object;
                            if (list.size()>0)
                            archiveCurMedicineAdapter.setContent(list);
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
        getActivity().finish();
    }
}
