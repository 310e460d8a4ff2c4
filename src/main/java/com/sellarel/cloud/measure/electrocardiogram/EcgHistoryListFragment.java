/*
 * Shows the ECG measurement records that the record controller produces for the time chosen in a
 * date switcher, as an expandable list with floating group headers, and shows the device's status
 * in a progress area. Tapping a record opens its detail, and a long press offers to delete it.
 * onAttach caches the hosting activity and the ECG module, and onCreateView binds the views and
 * registers with PropertyCenter. onActivityCreated then runs postInitView, which wires the list
 * and date listeners and builds the adapter, and afterwards fillView, which sets the empty hint
 * and the status text. Date changes, property broadcasts, deletions and handler messages all
 * refill the controller's data and call fillView again.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgListExpandableAdapter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.Config;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;
import com.sellarel.widget.MyHorizontalProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class EcgHistoryListFragment extends EcgBluetoothFragment implements
		View.OnClickListener, PropertyChangeListener {

	/**
	 * Seeds the progress bar and the max label in onCreateView. Nothing in this class changes max,
	 * so fillView always takes its status-text branch.
	 */
	private int max = 0;
	private int progress = 0;
	/**
	 * 已展开的分组
	 */
	private SparseIntArray ids = new SparseIntArray();

	private List<Record> mList = null;

	private FloatingGroupExpandableListView expandableList;
	private View view;

	/**
	 * Built once by initPopupWindow and shown again on later long presses, so the texts from the
	 * first call stay in use.
	 */
	Dialog dialog;

	/**
	 * Resolved in onAttach for the ECG device type; onChildClick asks it for a record's detail
	 * fragment.
	 */
	private CloudMeasureModule<?> module;

	private TextView numberText;
	private TextView maxText;

	MeasureDataActivity mdActivity;

	private WrapperExpandableListAdapter wrapAdapter;

	private DateSwitchView dateSwitchView;
	private TextView debugTV;

	private static final String TAG = "EcgHistoryListFragment";

	private RelativeLayout rlEcgDataImport;
	private ImageView cancelImportBtn;
	private TextView listIsEmptyTV;
	/**
	 * Holds the record most recently passed to deleteCloudRecord.
	 */
	private Record delRecord;
	private LinearLayout llDataRate;
	MyHorizontalProgressBar mProgressBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MeasureDataActivity; any other host throws
		// ClassCastException here.
		mdActivity = (MeasureDataActivity) activity;
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
				MCloudDevice.ECG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	};

	@Override
	protected void initActionBar() {

		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mNormalView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView mTitleTextView = (TextView) mNormalView
				.findViewById(R.id.actionbar_title);
		ImageButton mLeftButton = (ImageButton) mNormalView
				.findViewById(R.id.actionbar_left);
		ImageButton mRDetectButton = (ImageButton) mNormalView
				.findViewById(R.id.actionbar_right_measure);
		ImageButton mRImportButton = (ImageButton) mNormalView
				.findViewById(R.id.actionbar_right);
		mTitleTextView.setText(getResources().getString(
				com.sellarel.mcloud.kidney.R.string.module_ecg));

		mLeftButton.setImageResource(R.drawable.public_ic_back);
		mLeftButton.setOnClickListener(this);
		mRImportButton
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.ic_history_list_import_report);
		mRImportButton.setOnClickListener(this);

		mRDetectButton.setVisibility(View.GONE);
		mRDetectButton
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.settingview_navibar_ic_detect);
		mRDetectButton.setOnClickListener(this);

		// 隐藏关于本地数据导入的入口
		mRImportButton.setVisibility(View.GONE);

		actionBar.setCustomView(mNormalView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Clears the parent Toolbar's content insets so the custom view spans the full width; the
		// cast assumes that parent is a Toolbar.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getActivity()
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_history_list, container,
				false);

		mProgressBar = (MyHorizontalProgressBar) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.horizontalProgressBar);
		mProgressBar.setMax(max);
		mProgressBar.setProgress(progress);
		mProgressBar.setOnClickListener(this);

		numberText = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.numberText);
		maxText = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.maxText);
		maxText.setText(String.valueOf(max));

		rlEcgDataImport = (RelativeLayout) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.rl_ecg_data_import);
		cancelImportBtn = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.ecg_cancel_import);
		cancelImportBtn.setOnClickListener(this);
		cancelImportBtn.setVisibility(View.INVISIBLE);

		debugTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.debug_text);
		llDataRate = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.ll_data_rate);
		dateSwitchView = (DateSwitchView) view.findViewById(com.sellarel.mcloud.kidney.R.id.date_widget);
		expandableList = (FloatingGroupExpandableListView) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.expandableListView_list);
		listIsEmptyTV = (TextView) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.ecg_history_list_text);

		// Paired with the removal in onDestroyView; while registered, propertyChange refills the
		// list on refresh broadcasts.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);

		// Undoes the addObserver call made in initExpandListView before the view goes away.
		if (mEcgRecordController != null) {
			mEcgRecordController.deleteObserver(expandAdapter);
			mEcgRecordController = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before fillView: postInitView reaches initExpandListView, which calls
		// fillExpandData, so fillView's empty check sees current data.
		postInitView();
		fillView();

		mProgressBar.setAbOnProgressListener(new MyHorizontalProgressBar.AbOnProgressListener() {

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onComplete() {
				// Returns the bar to its start state as soon as it reports completion.
				mProgressBar.reset();
			}
		});
	}

	private EcgListExpandableAdapter expandAdapter;

	/**
	 * Fills the controller for the current time, then creates the adapter and its floating-group
	 * wrapper only once and reuses them on later calls. It then attaches the wrapper to the list,
	 * subscribes the adapter to the controller, gives it the group and child lists, and opens the
	 * first group. The message handler calls it again when FETCH_FILE_LIST_END arrives.
	 */
	private void initExpandListView() {
		mEcgRecordController.fillExpandData(System.currentTimeMillis());
		if (expandAdapter == null) {
			expandAdapter = new EcgListExpandableAdapter(mdActivity);
			wrapAdapter = new WrapperExpandableListAdapter(expandAdapter);
		}
		expandableList.setAdapter(wrapAdapter);

		mEcgRecordController.addObserver(expandAdapter);

		expandAdapter.setContent(mEcgRecordController.getGroupData(),
				mEcgRecordController.getChildData());
		expandableList.setGroupIndicator(null);
		expandableList.expandGroup(0);
		expandAdapter.notifyDataSetChanged();
	}

	private void postInitView() {

		dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
		dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());

		// The controller's first measure time is scaled by 1000 to match System.currentTimeMillis,
		// e.g. 1600000000 becomes 1600000000000. With no first time, the minimum equals now, so
		// the switcher cannot move back.
		if (mEcgRecordController.getFirstMeasureTime() == null) {
			dateSwitchView.setMinTimeMillis(System.currentTimeMillis());
		} else {
			dateSwitchView.setMinTimeMillis(mEcgRecordController
					.getFirstMeasureTime() * 1000L);
		}

		expandableList.setOnChildClickListener(new myOnChildClickListener());
		expandableList
				.setOnItemLongClickListener(new myOnItemLongClickListener());
		expandableList
				.setOnGroupExpandListener(new myOnGroupExpandListener());
		expandableList
				.setOnGroupCollapseListener(new myOnGroupCollapseListener());

		dateSwitchView.setOnCurrentTimeListener(new myOnCurrentTimeListener());

		// 初始化扩展列表
		initExpandListView();
	}

	/**
	 * Shows the empty hint when the controller has no groups. While max is 0 it clears the max
	 * label and writes a status for the disconnected and monitoring states; other states leave the
	 * number text as it was. The local progress hides the field of the same name.
	 */
	final void fillView() {
		if (mEcgRecordController.getGroupData().size() == 0) {
			listIsEmptyTV.setVisibility(View.VISIBLE);
		} else {
			listIsEmptyTV.setVisibility(View.GONE);
		}
		int progress = mEcgMonitor.getStatus();

		if (max == 0) {
			maxText.setText("");
			switch (progress) {
			case EcgMonitor.STATE_DISCONNECTED:
				numberText.setText("未连接");
				break;
			case EcgMonitor.STATE_MONITORING:
				numberText.setText("监测中");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Written by the long-press listener and read later by the dialog's confirm callback, which
	 * passes them to deleteEcgRecord.
	 */
	int childIndex;
	int groupIndex;

	class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Both indices come from view tags set outside this class. A child index of -1 is
			// ignored, but the event is still consumed.
			childIndex = (Integer) view
					.getTag(com.sellarel.mcloud.kidney.R.id.oxygen_history_list_child_time);
			groupIndex = (Integer) view.getTag(com.sellarel.mcloud.kidney.R.id.oxygen_history_list_sum_times);

			if (childIndex == -1) {
				return true;
			}

			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_title),
					getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_content),
					getString(com.sellarel.mcloud.kidney.R.string.action_delete),
					getString(R.string.action_cancel));
			return true;
		}

	}

	/**
	 * 显示popupWindow
	 * 
	 * @param title
	 *            标题
	 * @param contentOne
	 *            内容
	 * @param lButton
	 *            左按钮文字
	 * @param rButton
	 *            右按钮文字
	 */
	private void showPopupWindow(String title, String contentOne,
			String lButton, String rButton) {
		// Returns early rather than showing a dialog window on an activity that is finishing.
		if (mdActivity.isFinishing())
			return;
		if (dialog == null) {
			initPopupWindow(title, contentOne, lButton, rButton);
		}
		dialog.show();
	}

	/**
	 * 初始化popupWindow 数据
	 * 
	 * @param title
	 * @param contentOne
	 * @param lButton
	 * @param rButton
	 */
	private void initPopupWindow(String title, String contentOne,
			String lButton, String rButton) {
		// restart acts as confirm: it dismisses the dialog and deletes using the index fields as
		// they are when the button is pressed.
		dialog = new ErrorDialog(mdActivity, 1,
				new ErrorDialog.ErrorDialogListener() {

					@Override
					public void restart() {
						dialog.dismiss();
						deleteEcgRecord(groupIndex, childIndex);
					}

					@Override
					public void exit() {
						dialog.dismiss();
					}
				}, title, contentOne, lButton, rButton).createDialog();

	}

	/**
	 * 删除Record数据并刷新页面
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	final void deleteEcgRecord(int groupPosition, int childPosition) {
		// Checks the group index against the child data, takes the record at the given child
		// position, and asks the controller to delete it for the switcher's current time. The
		// callback shows a toast for category 13 with the returned code, and only for code 11403
		// redraws through fillView.
		List<List<Record>> list = mEcgRecordController.getChildData();
		if (list.size() > groupPosition) {
			final List<Record> mChildList = list.get(groupPosition);
			delRecord = mChildList.get(childPosition);

			mEcgRecordController.deleteCloudRecord(delRecord,
					dateSwitchView.getCurrentTimeMillis(), new ITaskCallback() {

						@Override
						public void onComplete(int errorcode, Object result) {
							// The callback may arrive after the fragment has left its activity, so
							// the UI is touched only while the activity is present and not
							// finishing.
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								ErrorDialogUtil.showErrorToast(mdActivity,
										13,
										errorcode);
								switch (errorcode) {
								case 11403:

									fillView();

									break;

								default:
									break;
								}

							}
						}

					});
		}
	}

	class myOnGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// ids tracks the open groups, using the group position as both key and value.
			ids.delete(groupPosition);
		}

	}

	class myOnGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			ids.put(groupPosition, groupPosition);
		}

	}

	class myOnCurrentTimeListener implements DateSwitchView.OnCurrentTimeListener {

		@Override
		public void onCurrentTime(long currentTime) {
			// Refills the controller for the chosen time; fillView then updates the empty hint.
			mEcgRecordController.fillExpandData(currentTime);
			fillView();
		}

		@Override
		public void onError(Enum<?> state) {
			// Only the minimum-reached state gives feedback, a toast for category 13 with code
			// 11401.
			if (state == DateSwitchView.STATUS.REACHER_MINIMUM) {
				ErrorDialogUtil.showErrorToast(mdActivity,
						13, 11401);
			}
		}
	}

	class myOnChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Looks the record up through the controller's current child lists using the clicked
			// positions, and opens the module's detail fragment by its measure UID.
			Record record = mEcgRecordController.getChildData()
					.get(groupPosition).get(childPosition);
			String measureUID = record.getMeasureUID();


			// Flags the activity before presenting, so the activity knows the detail came from
			// this list.
			mdActivity.setClickFromHistoryFragment(true);
			mdActivity.presentFragment(module.obtainSingleDetail(measureUID));

			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;
		case R.id.actionbar_right:
			// Reveals the import panel; its button is hidden in initActionBar, so this case is not
			// reached from the action bar.
			rlEcgDataImport.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// arg1 carries a monitor state. STATE_MONITORED triggers a list query, and fillView runs
		// whatever the state.
		case 512:

			switch (msg.arg1) {
			case EcgMonitor.STATE_MONITORED: {
				mEcgMonitor.queryList();
				break;
			}
			}
			fillView();
			break;
		case 514:

			// Only in developer mode and when arg1 is -1, the raw command bytes are decoded with
			// the platform default charset and shown in the debug text.
			if (msg.arg1 == -1
					&& Config.isDeveloperMode) {
				byte[] cmd = (byte[]) msg.obj;
				String sCmd = new String(cmd);

				if (debugTV != null) {
					debugTV.setText(sCmd);
				}
			}
			break;

		case 515:

			switch (msg.arg1) {
			// FETCH_FILE_LIST_END rebuilds the list from the controller.
			case EcgMonitor.FETCH_FILE_LIST_END:
				initExpandListView();
				break;
			}
			break;

		}

	}

	@Override
	public void popBackStack() {
		mdActivity.popBackStack();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Either of the two property names refills the controller for the switcher's current time.
		// fillView is skipped once the fragment is detached.
		if ("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event
						.getPropertyName())) {

			mEcgRecordController.fillExpandData(dateSwitchView.getCurrentTimeMillis());
			if (!isDetached()) {
				fillView();
			}

		}
	}
}
