/*
 * Shows a history-only medicine list inside the host ActivityMedicationContainer, with its own
 * toolbar whose back button leaves the screen. newInstance stores the account in the arguments,
 * and onAttach reads it back before any view or adapter work. The adapter is created with that
 * account. postData requests the "Y" list and gives the raw result to the adapter. Leaving the
 * screen, through the back button or the container's OnPopBackStack, either finishes the activity
 * or renders FragmentMedication for the same account, depending on TemporaryData.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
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
import com.sellarel.medication.adapter.MedicationHistoryAdapter;
import com.sellarel.medication.base.TemporaryData;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

//FMM = fragment_medication_main
public class MedicationHistoryFragment extends BaseFragment implements View.OnClickListener, ActivityMedicationContainer.OnPopBackStack {


	public static final String TAG = MedicationHistoryFragment.class.getSimpleName();
	private ActivityMedicationContainer mActivity;
	private RecyclerView rvMedicineHistory;
	private CardView cvAddMedicine;
	private View rootView;
	MedicationHistoryAdapter mMedicationHistoryAdapter;

	/**
	 * The bundle key must match the one onAttach reads, or the account will be null when postView
	 * and postData use it.
	 */
	public static MedicationHistoryFragment newInstance(Account account) {

		MedicationHistoryFragment fragment = new MedicationHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Account:current_account", account);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActivityMedicationContainer; any other activity makes this cast
		// throw.
		this.mActivity = (ActivityMedicationContainer) activity;
		this.account = (Account) getArguments().getSerializable("Account:current_account");
	}

	@Override
	protected void initActionBar() {
		// Relies on rootView, so it is only valid once onCreateView has inflated the layout.
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
		mActivity.setSupportActionBar(toolbar);
		
		if (mActivity.getSupportActionBar() != null) {
			mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		
		ImageButton btnActionBarLeft = (ImageButton) rootView.findViewById(R.id.actionbar_left);
		btnActionBarLeft.setVisibility(View.VISIBLE);
		btnActionBarLeft.setBackgroundResource(R.drawable.public_ic_back);
		btnActionBarLeft.setOnClickListener(this);

		TextView tvActionBarTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
		tvActionBarTitle.setText(R.string.medication_history);

		TextView tvActionBatRight = (TextView) rootView.findViewById(R.id.actionbar_right);
		tvActionBatRight.setVisibility(View.GONE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reusing the inflated view keeps the divider decoration from being added again on each
		// view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_medication_main, container, false);
			((RecyclerView) rootView.findViewById(R.id.rv_medicines)).addItemDecoration(new DividerItemDecoration(mActivity, 1));
		}

		rvMedicineHistory = (RecyclerView) rootView.findViewById(R.id.rv_medicines);
		rvMedicineHistory.setLayoutManager(new LinearLayoutManager(mActivity));
		rvMedicineHistory.setHasFixedSize(true);

		cvAddMedicine = (CardView) rootView.findViewById(R.id.cv_fmm_add_medicine);
		// The shared main layout holds an add-medicine card; this screen hides it and shows only
		// the list.
		cvAddMedicine.setVisibility(View.GONE);
		rvMedicineHistory.setVisibility(View.VISIBLE);

		initActionBar();

		// A kept root view may still sit in an old container; Android will not add a view that
		// already has a parent.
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
		postView();
		postData();
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceState) {
		super.onCloudRestoreState(savedInstanceState);
		loadListener();
		postView();
		postData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Only the toolbar's left button is handled; it takes the same path as the container's
		// back-stack request.
		if (viewId == R.id.actionbar_left) {
			popBackStack();
		}
	}

	/**
	 * The adapter is built once with the account from onAttach and reused on later calls.
	 */
	private void postView() {
		if(mMedicationHistoryAdapter==null){
			mMedicationHistoryAdapter = new MedicationHistoryAdapter(mActivity,account);
		}
		rvMedicineHistory.setAdapter(mMedicationHistoryAdapter);
	}

	private void loadListener() {
	}
	
	private Account account;
	private void postData() {
		// Unlike MedicationFragment, the callback has no isAdded check, and the raw list goes
		// straight to the adapter.
		MedicationController.getInstance().obtainMedicineList(mActivity, account.getAccessToken(), "Y", new ITaskCallback() {
			@Override
			public void onComplete(int resultCode, Object result) {
				switch (resultCode) {
					case 0:
						ArrayList medicineList = (ArrayList) result;
						mMedicationHistoryAdapter.setContent(medicineList);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void popBackStack() {
		// When TemporaryData holds an entry under ArchiveMedicationFragment's tag, that entry is
		// read and the whole activity is finished. Otherwise a new FragmentMedication for the same
		// account is passed to renderFragment.
		if(TemporaryData.containsKey(ArchiveMedicationFragment.TAG)){
			TemporaryData.get(ArchiveMedicationFragment.TAG);
			mActivity.finish();
		}else {
			mActivity.renderFragment(FragmentMedication.newInstance(account));
		}
	}
}
