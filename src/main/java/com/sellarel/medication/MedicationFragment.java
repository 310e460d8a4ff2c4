/*
 * Shows one scrolling list with two sections, current medicines and medicine history, for the
 * account passed in the fragment arguments. onCreateView builds and keeps the root view. Both
 * cloud lifecycle hooks then attach a single MedicationCurHistoryAdapter and only after that start
 * two MedicationController requests. Each request's callback turns its result into a header string
 * followed by Medication items and hands that list to its own setter on the shared adapter. So the
 * two sections fill in independently of each other.
 */
package com.sellarel.medication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicineItem;
import com.sellarel.medication.adapter.MedicationCurHistoryAdapter;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 用药史
 */
public class MedicationFragment extends BaseFragment {

	MedicationCurHistoryAdapter medicationCurHistoryAdapter;

	private RecyclerView rvMedicineHistory;
	private View rootView;
	public static final String TAG = MedicationFragment.class.getSimpleName();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated only once and kept, so the divider decoration is added once
		// rather than stacking on every view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.medicine_history_fragment, container, false);
			((RecyclerView) rootView.findViewById(R.id.rv_medicine_history)).addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		}

		rvMedicineHistory = (RecyclerView) rootView.findViewById(R.id.rv_medicine_history);
		rvMedicineHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvMedicineHistory.setHasFixedSize(true);

		// A kept root view may still be attached to the container from a previous pass; Android
		// refuses to add a view that already has a parent, so it is detached first.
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

	private void loadListener() {
	}

	private Account account;

	private void postData() {
		// Both requests read the account from the arguments, so the "Account:current_account"
		// entry must have been set; missing arguments would fail here.
		if(!isDetached()){
			account = (Account) getArguments().getSerializable("Account:current_account");
			// The "Y" request feeds the history section; the request at the second call, with
			// null, feeds the current section.
			MedicationController.getInstance().obtainMedicineList(getActivity(), account.getAccessToken(), "Y", new ITaskCallback() {
				@Override
				public void onComplete(int resultCode, Object result) {
					// Only result code 0 updates a section, and only while the fragment is still
					// attached. Any other code leaves the section as it was.
					switch (resultCode) {
						case 0:
							if (isAdded())
								buildHistoryContent(result);
							break;
						default:
							break;
					}
				}
			});
			
			MedicationController.getInstance().obtainMedicineList(getActivity(), account.getAccessToken(), null, new ITaskCallback() {
				@Override
				public void onComplete(int resultCode, Object result) {
					switch (resultCode) {
						case 0:
							if (isAdded())
								buildCurContent(result);
							break;
						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * Must run before postData's callbacks arrive, because both build methods call the adapter; it
	 * also needs rvMedicineHistory from onCreateView.
	 */
	private void postView() {
		if(medicationCurHistoryAdapter==null){
			medicationCurHistoryAdapter = new MedicationCurHistoryAdapter(getActivity());
		}
		rvMedicineHistory.setAdapter(medicationCurHistoryAdapter);
	}

	/**
	 * The section is the header string followed by the converted items; for two medicines the
	 * adapter gets three entries, and a null conversion leaves only the header.
	 */
	private void buildCurContent(Object result) {
		ArrayList curArrayList = (ArrayList) result;
		ArrayList<Medication> objectArrayList = MedicineItem.convertFromMedicationItemList(curArrayList);
		ArrayList<Object> tempList = new ArrayList<>();
		tempList.add(getString(R.string.medication_archive_cur_medicine));
		if (objectArrayList != null) {
			tempList.addAll(objectArrayList);
		}
		medicationCurHistoryAdapter.setObjectCurArrayList(tempList);
	}

	/**
	 * Unlike the current section, the converted list is added without a null check, and the raw
	 * result is passed alongside it.
	 */
	private void buildHistoryContent(Object result) {
		final ArrayList<Object> historyList = new ArrayList<>();
		ArrayList medicationHistoryItems = (ArrayList) result;
		ArrayList<Medication> medicationItems = Medication.convertMedicationHistory(medicationHistoryItems);
		historyList.add(getString(R.string.medication_archive_history_medicine));
		historyList.addAll(medicationItems);
		medicationCurHistoryAdapter.setObjectHistoryArrayList(historyList, medicationHistoryItems);
	}
}
