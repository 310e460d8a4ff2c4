/*
 * Shows the account's medicine list in a RecyclerView, or a no-data prompt when the list comes
 * back empty or null. The Account travels in the arguments Bundle built by newInstance and is read
 * back in loadData. onAttach caches the host activity and the controller singleton, and
 * onCreateView builds or reuses the view and binds the widgets. The launch and restore callbacks
 * then wire listeners, request the list and attach the adapter. The add and history actions swap
 * fragments through the host's renderFragment, while back finishes the host activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.medication.adapter.AdapterMedicine;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class FragmentMedication extends BaseFragment implements View.OnClickListener, ActivityMedicationContainer.OnPopBackStack

{
	/**
	 * Also passed to AdapterMedicine as its second constructor argument.
	 */
	public static final String				TAG	= FragmentMedication.class.getSimpleName();

	/**
	 * Null until loadData reads it from the arguments, so postView and both click actions depend
	 * on loadData having run first.
	 */
	private Account							account;

	/**
	 * Set in onAttach by a cast, so attaching to any other activity class throws
	 * ClassCastException.
	 */
	private ActivityMedicationContainer		mActivity;
	/**
	 * Kept across view recreation so the layout and its divider decoration are built only once per
	 * fragment instance.
	 */
	private View							rootView;

	RecyclerView							rvMedicines;

	LinearLayout							llNoDataPrompt;
	private TextView						tvAddMedicine;

	private CardView						cvAddMedicine;

	private MedicationController			controller;

	AdapterMedicine	mAdapterMedicine;

	/**
	 * Stores the account under "Account:current_account", the same key loadData reads, so it
	 * survives fragment recreation along with the arguments.
	 */
	public static FragmentMedication newInstance(Account account)
	{
		FragmentMedication fragmentMedication = new FragmentMedication();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Account:current_account", account);
		fragmentMedication.setArguments(bundle);
		return fragmentMedication;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (ActivityMedicationContainer) activity;
		controller = MedicationController.getInstance();
	}

	/**
	 * Installs the layout's own toolbar as the support action bar and turns off its default title
	 * and up arrow. The custom left and right views are used instead, and their clicks go to
	 * onClick.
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
		actionbarTitle.setText(R.string.medication);

		TextView rightTextView = (TextView) rootView.findViewById(R.id.actionbar_right);
		rightTextView.setText(R.string.medication_history);
		rightTextView.setOnClickListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData)
	{
		// Inflating and decorating only on the first call means repeated onCreateView calls don't
		// stack divider decorations.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_medication_main, container, false);
			((RecyclerView) rootView.findViewById(R.id.rv_medicines)).addItemDecoration(new DividerItemDecoration(mActivity, 1));
		}

		initActionBar();

		llNoDataPrompt = (LinearLayout) rootView.findViewById(R.id.ll_fmm_no_data_prompt);
		tvAddMedicine = (TextView) rootView.findViewById(R.id.tv_add_medication);
		cvAddMedicine = (CardView) rootView.findViewById(R.id.cv_fmm_add_medicine);

		rvMedicines = (RecyclerView) rootView.findViewById(R.id.rv_medicines);
		rvMedicines.setLayoutManager(new LinearLayoutManager(getActivity()));

		rvMedicines.setHasFixedSize(true);
		rvMedicines.setNestedScrollingEnabled(true);

		// The reused rootView may still belong to the previous container, and Android throws
		// IllegalStateException when a view that already has a parent is added, so it is detached
		// first.
		final ViewGroup parentView = (ViewGroup) rootView.getParent();
		if (parentView != null)
		{
			parentView.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Order matters: loadData sets account before postView hands it to the adapter. The adapter
	 * also has to exist by the time a non-empty result reaches the callback.
	 */
	@Override
	protected void onCloudFirstTimeLaunched()
	{
		super.onCloudFirstTimeLaunched();
		loadListener();
		loadData();
		postView();
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceData)
	{
		super.onCloudRestoreState(savedInstanceData);
		loadListener();
		loadData();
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
		// The card and the text view both lead to the same add screen.
		if (v.getId() == R.id.cv_fmm_add_medicine || v.getId() == R.id.tv_add_medication)
		{
			performAddMedication();
		}
		else if (v.getId() == R.id.actionbar_right)
		{
			performToolBarRight();
		}
		else if (v.getId() == R.id.actionbar_left)
		{
			mActivity.finish();
		}
	}

	private void postView()
	{
		// The adapter is reused when the view is rebuilt, so earlier content set on it is kept.
		if (mAdapterMedicine == null)
		{
			mAdapterMedicine = new AdapterMedicine(getActivity(), TAG, account);
		}

		rvMedicines.setAdapter(mAdapterMedicine);
	}

	private void loadListener()
	{
		tvAddMedicine.setOnClickListener(this);
		cvAddMedicine.setOnClickListener(this);
	}

	private void performAddMedication()
	{
		mActivity.renderFragment(FragmentAddMedication.newInstance(account));
	}

	private void performToolBarRight()
	{
		mActivity.renderFragment(MedicationHistoryFragment.newInstance(account));
	}

	private void loadData()
	{
		// Requires the arguments set by newInstance; a fragment built without them fails here with
		// a NullPointerException.
		this.account = (Account) this.getArguments().getSerializable("Account:current_account");

		// Passes null as the third argument; MedicationArchiveFragment passes "Y" there to request
		// history instead.
		controller.obtainMedicineList(mActivity, account.getAccessToken(), null, new ITaskCallback()
		{
			@Override
			public void onComplete(int resultCode, Object data)
			{
				// Only result code 0 is handled; any other code leaves both views as they were.
				switch (resultCode)
				{
					case 0:
						if (data != null)
						{
							final ArrayList medicineLists = (ArrayList) data;

							// For example, three items show the list and hide the prompt, while
							// zero items hide the list and show the prompt.
							if (medicineLists.size() > 0)
							{
								rvMedicines.setVisibility(View.VISIBLE);
								llNoDataPrompt.setVisibility(View.GONE);

								mAdapterMedicine.setContent(medicineLists);
							}
							else
							{
								rvMedicines.setVisibility(View.GONE);
								llNoDataPrompt.setVisibility(View.VISIBLE);
							}

						}
						else
						{
							rvMedicines.setVisibility(View.GONE);
							llNoDataPrompt.setVisibility(View.VISIBLE);
						}

						break;
				}
			}
		});

	}

	/**
	 * Called by the host on back, and does the same as the toolbar back button: it closes the
	 * whole activity.
	 */
	@Override
	public void popBackStack()
	{
		mActivity.finish();
	}
}
