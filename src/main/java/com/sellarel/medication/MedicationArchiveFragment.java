/*
 * Switches one RecyclerView between the current medicine list and the history list, chosen through
 * a RadioGroup, with one adapter for both. isCurList records the active tab; onCloudSaveState
 * saves it and postData reads it back on restore. Both lists come from obtainMedicineList, with
 * null or "Y" as the third argument, and are converted to Medication objects before they reach the
 * adapter. Launch and restore both run postView, postData and loadListener, in that order.
 */
package com.sellarel.medication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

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
 * 用药档案Fragment：在当前用药与历史用药两个列表间切换<br/>
 */
public class MedicationArchiveFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{
	public static final 	String								TAG	= MedicationArchiveFragment.class.getSimpleName();

	/**
	 * Bundle key for the saved isCurList value.
	 */
	public static final String KEY_IS_CUR_LIST                   = "is_current_list";

	private View								rootView;

	private Account								account;
	private RadioGroup							rgHeader;
	private RecyclerView						rvMedicineHistory;

	/**
	 * Starts true, so a first launch with no saved state shows the current list.
	 */
	private boolean    isCurList = true;

	MedicationCurHistoryAdapter medicationCurHistoryAdapter;

	public static MedicationArchiveFragment newInstance(Account account)
	{
		MedicationArchiveFragment fragment = new MedicationArchiveFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Account:current_account", account);
		fragment.setArguments(bundle);
		return fragment;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData)
	{
		// Ensures the divider decoration is added only on the first inflation of the reused view.
		final boolean isNewView = rootView == null;
		if(isNewView)
		{
			rootView = inflater.inflate(R.layout.archive_medicine_history_fragment,container,false);
		}

		rgHeader = (RadioGroup) rootView.findViewById(R.id.rg_amhf_archive_header);
		rvMedicineHistory = (RecyclerView) rootView.findViewById(R.id.rv_amhf_medicine_history);

		rvMedicineHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
		if(isNewView)
		{
			rvMedicineHistory.addItemDecoration(new DividerItemDecoration(this.getActivity(),1));
		}
		rvMedicineHistory.setHasFixedSize(true);

		// The reused view must leave its previous parent before it is returned, or Android throws
		// when it is added again.
		final ViewGroup parent = (ViewGroup)this.rootView.getParent();
		if(parent != null)
		{
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * postView creates the adapter before postData requests data. The listener is attached last,
	 * so the initial rgHeader.check does not also fire onCheckedChanged and load a second time.
	 */
	@Override
	protected void onCloudFirstTimeLaunched()
	{
		super.onCloudFirstTimeLaunched();

		postView();
		postData(null);
		loadListener();
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceData)
	{
		super.onCloudRestoreState(savedInstanceData);

		postView();
		postData(savedInstanceData);
		loadListener();
	}

	@Override
	protected void onCloudSaveState(Bundle outState)
	{
		// Saved before calling super, so the value is in outState before the base class handles
		// it.
		outState.putBoolean(KEY_IS_CUR_LIST,isCurList);
		super.onCloudSaveState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private void postView()
	{
		if(medicationCurHistoryAdapter == null)
		{
			medicationCurHistoryAdapter = new MedicationCurHistoryAdapter(this.getActivity());
		}

		rvMedicineHistory.setAdapter(medicationCurHistoryAdapter);
	}

	private void postData(@Nullable Bundle savedInstanceData)
	{
		// Sets account here, before either loader uses its access token.
		account = (Account) this.getArguments().getSerializable("Account:current_account");

		// A null Bundle or a saved true shows the current list. A saved false, or a saved Bundle
		// without the key (getBoolean defaults to false), shows history.
		if(savedInstanceData != null && !savedInstanceData.getBoolean(KEY_IS_CUR_LIST))
		{
			rgHeader.check(R.id.rb_amhf_archive_history);
			// Set explicitly because the change listener is not attached yet when check runs.
			isCurList = false;
			postHistory();
		}
		else
		{
			rgHeader.check(R.id.rb_amhf_archive_cur_medicines);
			postCurMedicines();
		}
	}

	private void loadListener()
	{
		rgHeader.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Each tab switch sets the flag and fetches the list again from the controller.
		if(checkedId == R.id.rb_amhf_archive_cur_medicines)
		{
			isCurList = true;
			postCurMedicines();
		}
		else if(checkedId == R.id.rb_amhf_archive_history)
		{
			isCurList = false;
			postHistory();
		}
	}

	private void postCurMedicines()
	{
		MedicationController.getInstance().obtainMedicineList(this.getActivity(), account.getAccessToken(), null, new ITaskCallback()
		{
			@Override
			public void onComplete(int resultCode, Object data)
			{
				switch (resultCode)
				{
					case 0:
						// A null conversion result gives an empty list, so the adapter is cleared
						// rather than left with old rows.
						ArrayList<Medication> medications = MedicineItem.convertFromMedicationItemList((ArrayList)data);
						ArrayList<Object> tempData = new ArrayList<>();
						if(medications != null)
						{
							tempData.addAll(medications);
						}

						medicationCurHistoryAdapter.setContent(tempData);
						break;
				}
			}
		});
	}

	private void postHistory()
	{
		// Same call as postCurMedicines, but with "Y" as the third argument.
		MedicationController.getInstance().obtainMedicineList(this.getActivity(),account.getAccessToken(),"Y",new ITaskCallback()
		{
			@Override
			public void onComplete(int resultCode, Object data)
			{
				// Only result code 0 updates the adapter; other codes leave it unchanged.
				switch (resultCode)
				{
					case 0:
						ArrayList medicineList = (ArrayList) data;
						ArrayList<Medication> medications = Medication.convertMedicationHistory(medicineList);

						ArrayList<Object> tempData = new ArrayList<>();
						tempData.addAll(medications);

						// Unlike the current list, the history view also gives the adapter the raw
						// list alongside the converted Medication objects.
						medicationCurHistoryAdapter.setContent(tempData, medicineList);

						break;
				}
			}
		});
	}
}
