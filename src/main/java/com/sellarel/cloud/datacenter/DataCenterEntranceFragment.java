/*
 * Lists the modules visible to the current account and routes taps on them. onActivityCreated adds
 * a footer, attaches the adapter, loads the filtered modules and then installs the item click
 * handler, in that order. A "property_refresh_my_modules" event from PropertyCenter reloads the
 * list. The listener is registered in onAttach and removed in onDestroy. Tapping the footer opens
 * SettingManagerDeviceActivity. Tapping a public module opens its data center; any other module
 * only shows a toast.
 */
package com.sellarel.cloud.datacenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.inf.IModuleProxyHolder;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.setting.SettingManagerDeviceActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 数据中心列表展示界面
 * 
 *
 */
public class DataCenterEntranceFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	public static final String TAG = DataCenterEntranceFragment.class
			.getSimpleName();

	private ListView lvRecord;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This stays registered from attach until onDestroy, so events can arrive before the
		// adapter exists; propertyChange checks for that.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void initActionBar() {
		// This runs from onCreateView and looks views up in the host activity, so the activity's
		// action bar views must already exist.
		TextView titleText = (TextView) getActivity().findViewById(
				R.id.actionbar_title);
		titleText
				.setText(getText(com.sellarel.mcloud.kidney.R.string.indicator_measure_data));
		titleText.setOnClickListener(this);

		ImageButton leftBtn = (ImageButton) getActivity().findViewById(
				R.id.actionbar_left);
		// Clearing the listeners leaves no earlier click handler attached to the hidden side
		// buttons.
		leftBtn.setOnClickListener(null);
		leftBtn.setVisibility(View.GONE);

		ImageButton rightBtn = (ImageButton) getActivity().findViewById(
				R.id.actionbar_right);
		rightBtn.setOnClickListener(null);
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initActionBar();
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_record, container, false);
		lvRecord = (ListView) view.findViewById(com.sellarel.mcloud.kidney.R.id.lv_records);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer must be added before setAdapter, because older ListView versions throw if
		// addFooterView follows it.
		postFootView();
		PostView();
		postData();
		// The click handler is installed only after PostView, because initListener does nothing
		// while the adapter is null.
		initListener();
	}

	/**
	 * The adapter is created lazily and kept on the fragment, so a recreated view reuses it
	 * together with its current list.
	 */
	DataCenterEntranceAdapter mRecordAdapter = null;

	private void PostView() {
		if (mRecordAdapter == null) {
			mRecordAdapter = new DataCenterEntranceAdapter(getActivity());
		}
		lvRecord.setAdapter(mRecordAdapter);
	}

	private void postData() {
		if (mRecordAdapter != null) {
			Account currentAccount=AccountProxy.getInstance().getCurrentAccount();
			// The module set depends on the current account and the sink-visible filter; a null
			// result empties the adapter through setContent.
			List<CloudMeasureModule<?>> list=CloudMeasureModuleCentreRoot.getInstance().filter(currentAccount,IModuleProxyHolder.FilterType.FILTER_TYPE_SINK_VISIABLE);
			mRecordAdapter.setContent(list);
		}
	}

	/**
	 * 动态修改列表FootView
	 */
	private void postFootView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View contentView = inflater.inflate(
				com.sellarel.mcloud.kidney.R.layout.list_item_records_page_add_module, null);
		RelativeLayout mRecord_models = (RelativeLayout) contentView.findViewById(com.sellarel.mcloud.kidney.R.id.list_item_records);
		mRecord_models.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingManagerDeviceActivity.callMe(getActivity());
			}
		});
		// The footer comes after all adapter rows. Its clicks go to the RelativeLayout listener
		// above rather than to a module.
		lvRecord.addFooterView(contentView);
	}

	private void initListener() {
		if (mRecordAdapter != null) {
			lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View container,
						int position, long id) {
					// No header view is added, so the ListView position indexes the adapter
					// directly.
					CloudMeasureModule<?> module = (CloudMeasureModule<?>) mRecordAdapter
							.getItem(position);
					jumpDataListFragment(module);
				}
			});
		}
	}

	/**
	 * 点击Fragment执行跳转
	 * @param module
	 */
	final void jumpDataListFragment(CloudMeasureModule<?> module) {
		if(module.isPublic()){
			module.toDataCenter(getActivity());
		}else{
			// Non-public modules do not navigate anywhere; they only show the wait message.
			ToastUtils.show(getActivity(), getActivity().getString(com.sellarel.mcloud.kidney.R.string.wait));
		}
	}

	@Override
	public void onDestroy() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so clicking the title does nothing.
		switch (v.getId()) {
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Only this property name triggers a reload. The adapter check skips events that arrive
		// before onActivityCreated.
		if ("property_refresh_my_modules".equals(e.getPropertyName())) {
			if (mRecordAdapter != null) {
				postData();
			}
		}
	}

}
