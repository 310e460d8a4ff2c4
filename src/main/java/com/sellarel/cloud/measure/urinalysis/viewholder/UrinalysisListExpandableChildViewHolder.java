/*
 * Binds one urinalysis record to a list row that shows its date, time and a normal or abnormal
 * label, with a result ListView that the row header shows or hides in place. Expansion here is
 * just the ListView's own visibility, toggled by clicks on rlState, not state kept by an adapter.
 * Tapping a result row opens the record's detail screen. A long press on the header copies
 * position tags from the row view onto the header and leaves the event unconsumed.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsResultValueAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisResultDetailsController;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

public class UrinalysisListExpandableChildViewHolder extends BaseViewHolder {

	private TextView tvTime;
	private TextView tvDate;
	private UlsResultValueAdapter adapter;
	ListView lvData;
	ImageView ivSelector;
	private TextView tvUlsNormal;
	RelativeLayout rlState;
	View cView;
	private Integer groupIndex;
	private Integer childIndex;

	Urinalysis urine;
    MeasureDataActivity mdActivity;

	/**
	 * cView and mdActivity are assigned after super returns; the listeners read them only when
	 * events arrive. The view's context must be a MeasureDataActivity.
	 */
	public UrinalysisListExpandableChildViewHolder(View view) {
		super(view);
		cView = view;
        mdActivity = (MeasureDataActivity) view.getContext();
	}

	@Override
	public void init(View view) {
		tvTime = (TextView) view
				.findViewById(R.id.uls_history_list_child_time);
		tvDate = (TextView) view
				.findViewById(R.id.uls_history_list_child_date);
		lvData = (ListView) view.findViewById(R.id.lv_data);
		ivSelector = (ImageView) view.findViewById(R.id.iv_selector);
		rlState = (RelativeLayout) view.findViewById(R.id.rl_state);
		tvUlsNormal = (TextView) view.findViewById(R.id.tv_uls_normal);
		initListener();
	}

	/**
	 * 判断lvData是否显示
	 */
	final boolean isVisible() {
		return (lvData.getVisibility() == View.VISIBLE);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// Each click flips lvData between VISIBLE and GONE and sets the arrow to match, so the
		// arrow follows the list's visibility.
		rlState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isVisible()) {
					ivSelector.setBackgroundResource(R.drawable.group_ic_pulldown);
					lvData.setVisibility(View.GONE);
				} else {
					lvData.setVisibility(View.VISIBLE);
					ivSelector.setBackgroundResource(R.drawable.group_ic_pullup);
				}
			}
		});
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // A fresh details controller bound to the current account is made for each tap;
		        // the tapped position is ignored, and the detail shown is for the whole record.
		        mdActivity.setClickFromHistoryFragment(true);
		        UrinalysisResultDetailsController mController = new UrinalysisResultDetailsController();
		        mController.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		        mdActivity.toSingleDetailFragment(mController, urine.getMeasureUID(),
		                4098);

			}
		});
		rlState.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Both tags must already be set on cView as Integer values; a missing tag unboxes
				// null and throws. Returning false leaves the long press unconsumed after the tags
				// are copied to rlState.
				int child = (Integer) (cView
						.getTag(R.id.uls_history_list_child_time));
				int sum = (Integer) (cView
						.getTag(R.id.uls_history_list_sum_times));
				rlState.setTag(R.id.uls_history_list_child_time, child);
				rlState.setTag(R.id.uls_history_list_sum_times, sum);
				return false;
			}
		});
	}

	@Override
	public void fillFromItem(Object item, Object expanded) {
		super.fillFromItem(item, expanded);
		urine = (Urinalysis) item;
		tvDate.setText(TestTimeUtils.getMeasureDay(urine
				.getMeasureTime()));
		tvTime.setText(TestTimeUtils.getMeasureHourSecond(urine
				.getMeasureTime()));
		// Only an abnormal value of exactly 1 shows the normal label; null or any other value
		// shows the abnormal label, so 0, for example, reads as abnormal.
		Integer flag=urine.getAbnormal();
		if (urine.getAbnormal() != null&& flag==1) {
			tvUlsNormal.setTextColor(Color.parseColor("#56617d"));
			tvUlsNormal.setText("正常");
		} else {
			tvUlsNormal.setTextColor(Color.parseColor("#fa7951"));
			tvUlsNormal.setText("异常");
		}
		// lvData visibility is not reset on bind, so a reused row keeps its open or closed state,
		// and the arrow is matched to it.
		if(isVisible()){
			ivSelector.setBackgroundResource(R.drawable.group_ic_pullup);
		}else{
			ivSelector.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
		// A new adapter is built from the record on every bind.
		adapter = new UlsResultValueAdapter(urine);
		lvData.setAdapter(adapter);
	}
}
