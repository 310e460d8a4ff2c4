/*
 * Lists today's tasks and opens the matching task page on a tap. onStart creates a
 * TaskListController on its own EventBus, registers this fragment on that bus and starts the
 * controller; lists of Assignment posted on the bus reach onEventMainThread and replace the
 * adapter's data. onStop stops the controller and unregisters, so onStart and onStop must stay
 * paired.
 */
package com.sellarel.cloud.assignment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellarel.cloud.assignment.adapter.AdapterTaskToday;
import com.sellarel.cloud.assignment.controller.TaskListController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.kidney.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TaskTodayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;

	private ListView lvTasks;
	private AdapterTaskToday mTodayTaskAdapter;
	private TaskListController controller;

	private static final String KEY_CONTENT = "key_content";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_today_task, container, false);
		lvTasks = (ListView) rootView.findViewById(R.id.lv_pregnancy_home_today_task);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (controller != null && mTodayTaskAdapter != null) {
			// The adapter's assignments are turned into a parcelable array by the controller and
			// saved under KEY_CONTENT.
			outState.putParcelableArray(KEY_CONTENT, controller.convertList2Array(mTodayTaskAdapter.getAllAssignment()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Controller and bus are created once and reused on later starts.
		if (controller == null) {
			controller = new TaskListController(new EventBus());
		}

		if (rootView != null) {
			rootView.findViewById(R.id.tv_today_task_set).setOnClickListener(this);
		}

		// The check keeps a second onStart from registering the same subscriber twice, which
		// EventBus rejects.
		if (!controller.getEventBus().isRegistered(this)) {
			controller.getEventBus().register(this);
		}

		if (mTodayTaskAdapter == null) {
			mTodayTaskAdapter = new AdapterTaskToday(getActivity());
		}

		lvTasks.setAdapter(mTodayTaskAdapter);
		lvTasks.setOnItemClickListener(this);
		// Started after the adapter is attached, so the first posted list has somewhere to go.
		controller.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 自动更新列表数据
	 */
	public void onEventMainThread(List<Assignment> list) {
		Log.d("espresso", "更新数据成功,获取到" + list.size() + "个");
		mTodayTaskAdapter.update(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_today_task_set:
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Assignment assignment = (Assignment) mTodayTaskAdapter.getItem(position);
		// The controller picks which screen to open for the tapped assignment.
		TaskListController.deliveryAssignment(getActivity(), assignment);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (controller != null) {
			controller.stop();
		}

		if (controller != null && controller.getEventBus() != null) {
			// Unregistered on every stop so no list is delivered while the fragment is stopped.
			controller.getEventBus().unregister(this);
		}
		lvTasks.setOnItemClickListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
