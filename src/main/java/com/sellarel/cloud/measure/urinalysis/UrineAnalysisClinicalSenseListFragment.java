/*
 * Lists the clinical-meaning names of the urinalysis items in a MeasureDataActivity screen and
 * opens the detail screen for the row that is tapped. onAttach stores the host activity.
 * onCreateView fills one single-key map per code in Urinalysis.refShow and binds the maps to the
 * list with a SimpleAdapter. A row tap passes its position to UrinaItemActivity.callMe, and the
 * action-bar left button pops this fragment off the back stack. Both handlers and initActionBar
 * use mdActivity, so they depend on onAttach having run first.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 尿分析--临床意义-列表
 */
public class UrineAnalysisClinicalSenseListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/* label */
	private static final String CLINICAL_SENSE_NAME = "clinical_sense_name";

	/**
	 * Set in onAttach; the cast there throws ClassCastException if the host is any other activity.
	 */
	private MeasureDataActivity mdActivity;
	private View mRootView;
	private ListView lvURANClinicalSense;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * One map per row, each holding only the CLINICAL_SENSE_NAME key; the SimpleAdapter keeps a
	 * reference to this same list.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private String[] data;
	// 适配器相关
	private String[] from = { CLINICAL_SENSE_NAME };
	/**
	 * Paired with from by index, so the name value is written into this TextView of each row
	 * layout.
	 */
	private int[] to = { R.id.tv_uran_clinical_sensen_name };

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams lap = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarLayout = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) actionBarLayout
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(R.string.clinical_sense_text);

		ImageButton lbButton = (ImageButton) actionBarLayout
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		lbButton.setImageResource(R.drawable.home_tab_left);
		// Padding values are in pixels, not dp.
		lbButton.setPadding(15, 5, 15, 5);
		lbButton.setOnClickListener(this);
		actionBar.setCustomView(actionBarLayout, lap);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
		// shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_uran_clinical_sense_list,
				container, false);
		lvURANClinicalSense = (ListView) mRootView.findViewById(R.id.lv_uran_clinical_sense);
		// Rows are built before the adapter is made so the first layout pass already has data.
		fillData();
		mSimpleAdapter = new SimpleAdapter(getActivity(), mList,
				R.layout.list_item_uran_clinical_sense_list, from, to);
		lvURANClinicalSense.setAdapter(mSimpleAdapter);
		lvURANClinicalSense.setOnItemClickListener(this);
		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;
	}

	/**
	 * 加载数据
	 */
	private void fillData() {
		Map<String, String> map;
		// Clearing first keeps rows from doubling when the view is built again, for example after
		// returning from the back stack.
		mList.clear();
		data = Urinalysis.refShow;
		for (int i = 0; i < data.length; i++) {
			map = new HashMap<String, String>();
			// A code with no entry in refMappingName puts null here, which SimpleAdapter shows as
			// empty text.
			map.put(CLINICAL_SENSE_NAME, Urinalysis.refMappingName.get(data[i]));
			mList.add(map);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			// fragment出栈
			mdActivity.popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is the row index, in the same order as Urinalysis.refShow; it is passed on
		// unchanged.
		UrinaItemActivity.callMe(mdActivity, position);
	}

}
