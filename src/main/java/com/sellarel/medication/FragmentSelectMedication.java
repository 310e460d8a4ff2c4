/*
 * Lets the user search medicines by name and shows the matches through SelectMedicineAdapter, with
 * a no-data hint when a search returns nothing. The arguments Bundle from newInstance carries the
 * account plus optional keys such as KEY_SEARCH_KEY. onAttach keeps that Bundle as mBundle, and
 * postView pre-fills the search box from it and shares it with the adapter. A search starts from
 * the search text view or the keyboard's search action. Going back renders FragmentAddMedication
 * with the same Bundle, which by then also holds the typed text under "medicine_name".
 */
package com.sellarel.medication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ListUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.medication.adapter.SelectMedicineAdapter;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class FragmentSelectMedication extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, ActivityMedicationContainer.OnPopBackStack


{
	public static final String	TAG				= FragmentSelectMedication.class.getSimpleName();
	/**
	 * When present in the arguments, its string value is put into the search box by postView.
	 */
	public static final String	KEY_SEARCH_KEY	= "search_key";
	public static final String	KEY_SELECT_LIST	= "select_list";

	/**
	 * Read from the arguments in onAttach, so it is set before any view or click callback uses its
	 * access token.
	 */
	private Account				account;

	private ActivityMedicationContainer	mActivity;
	private View						rootView;

	RecyclerView						rvSelectedMedications;

	LinearLayout						llNoDataText;
	private TextView					tvSearch, tvWipe;

	private CleanableEditText			cetSearchMedicine;

	/**
	 * Shared with the adapter and handed on to FragmentAddMedication, so keys written to it travel
	 * to the next screen.
	 */
	private Bundle						mBundle;
	SelectMedicineAdapter mSelectMedicineAdapter;

	/**
	 * A caller's Bundle is used directly and gains the account key; with null, a fresh Bundle is
	 * made.
	 */
	public static FragmentSelectMedication newInstance(Bundle bundle, Account account)
	{
		FragmentSelectMedication fragmentSelectMedication = new FragmentSelectMedication();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		bundle.putSerializable("Account:current_account", account);
		fragmentSelectMedication.setArguments(bundle);
		return fragmentSelectMedication;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (ActivityMedicationContainer) activity;
		// Falls back to an empty Bundle so the later containsKey and putString calls never hit
		// null; in that case account is null.
		mBundle = (this.getArguments() == null) ? new Bundle() : this.getArguments();
		account = (Account) mBundle.getSerializable("Account:current_account");
	}

	/**
	 * Hides the right toolbar text. The left back button reaches popBackStack through onClick.
	 */
	@Override
	protected void initActionBar()
	{
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
		mActivity.setSupportActionBar(toolbar);

		if (mActivity.getSupportActionBar() != null)
		{
			mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.actionbar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.public_ic_back);
		leftButton.setOnClickListener(this);

		TextView actionbarTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
		actionbarTitle.setText(R.string.medication_select_actionbar_title);

		TextView rightText = ((TextView) rootView.findViewById(R.id.actionbar_right));
		rightText.setVisibility(View.GONE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData)
	{
		// Records whether this call inflated the layout, so the divider decoration is added only
		// once.
		final boolean isNewView = rootView == null;
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_select_medication, container, false);
		}

		initActionBar();

		llNoDataText = (LinearLayout) rootView.findViewById(R.id.ll_fsm_no_data_hint);
		tvSearch = (TextView) rootView.findViewById(R.id.tv_fsm_search);
		tvWipe = (TextView) rootView.findViewById(R.id.tv_wipe);
		// Hidden on every view creation.
		tvWipe.setVisibility(View.GONE);

		cetSearchMedicine = (CleanableEditText) rootView.findViewById(R.id.ce_search_medication);

		rvSelectedMedications = (RecyclerView) rootView.findViewById(R.id.rv_selected_medicines);
		rvSelectedMedications.setLayoutManager(new LinearLayoutManager(getActivity()));
		if (isNewView)
		{
			rvSelectedMedications.addItemDecoration(new DividerItemDecoration(mActivity, 1));
		}

		rvSelectedMedications.setHasFixedSize(true);

		// Detaches the reused view from any earlier parent before returning it, because Android
		// rejects adding a view that already has a parent.
		final ViewGroup parentView = (ViewGroup) rootView.getParent();
		if (parentView != null)
		{
			parentView.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * No search runs at launch; the list shows only what the adapter starts with until the user
	 * searches.
	 */
	@Override
	protected void onCloudFirstTimeLaunched()
	{
		super.onCloudFirstTimeLaunched();
		loadListener();
		postView();
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceData)
	{
		super.onCloudRestoreState(savedInstanceData);
		loadListener();
		postView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.tv_wipe)
		{
			performWipe();
		}
		else if (id == R.id.actionbar_left)
		{
			popBackStack();
		}
		else if (id == R.id.tv_fsm_search)
		{
			performSearch();
		}
	}

	/**
	 * Consumes only IME_ACTION_SEARCH by returning true; every other editor action returns false
	 * and is left to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean result = false;
		switch (actionId)
		{
			case EditorInfo.IME_ACTION_SEARCH:
				performSearch();
				result = true;
				break;
		}

		return result;
	}

	private void loadListener()
	{
		tvWipe.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		cetSearchMedicine.setOnEditorActionListener(this);
	}

	/**
	 * Shows a toast only when Config.isDeveloperMode is set, and does nothing otherwise.
	 */
	private void performWipe()
	{
		if (Config.isDeveloperMode)
		{
			ToastUtils.show(this.getActivity(), "扫一扫");
		}
	}

	private void postView()
	{
		if (mBundle.containsKey(KEY_SEARCH_KEY))
		{
			cetSearchMedicine.setText(mBundle.getString(KEY_SEARCH_KEY));
		}

		if(mSelectMedicineAdapter == null)
		{
			// The adapter receives the same mBundle and account that this fragment holds.
			mSelectMedicineAdapter = new SelectMedicineAdapter(mActivity,mBundle,account);
		}

		rvSelectedMedications.setAdapter(mSelectMedicineAdapter);
	}

	private void performSearch()
	{
		// The text is trimmed, so "  aspirin " is sent as "aspirin"; an empty box still sends an
		// empty string.
		final String medicineName = cetSearchMedicine.getText().toString().trim();

		MedicationController.getInstance().searchMedicinesFromServer(mActivity, account.getAccessToken(), medicineName, new ITaskCallback()
		{
			@Override
			public void onComplete(int resultCode, Object data)
			{
				// Only result code 0 is handled; other codes leave the list and the hint
				// unchanged.
				switch (resultCode)
				{
					case 0:
						final ArrayList result = (ArrayList) data;
						
						if(ListUtils.isEmpty(result))
						{
							rvSelectedMedications.setVisibility(View.GONE);
							llNoDataText.setVisibility(View.VISIBLE);
						}
						else
						{
							llNoDataText.setVisibility(View.GONE);
							rvSelectedMedications.setVisibility(View.VISIBLE);
							// The search term goes to the adapter along with the results.
							mSelectMedicineAdapter.setContent(result, medicineName);
						}
						break;
				}
			}
		});
	}

	/**
	 * Instead of popping, this renders FragmentAddMedication with mBundle, which now holds the
	 * untrimmed search text under "medicine_name".
	 */
	@Override
	public void popBackStack()
	{
		mBundle.putString("medicine_name", cetSearchMedicine.getText().toString());
		mActivity.renderFragment(FragmentAddMedication.newInstance(account, mBundle));
	}
}
