/*
 * Lists the account's use-log events in a pull-to-refresh recycler view. A UseLogController pages
 * them from local storage, and its cache is read and observed by ListActiveEventAdapter. Lifecycle
 * order matters: onCreateView builds the list, onActivityCreated creates the controller and
 * adapter, and onStart loads pages, since the load paths depend on those fields. Pulling from the
 * top reads the newer page and pulling from the bottom the older one. PropertyCenter events reset
 * paging and reload, or only redraw. Developer mode adds debug buttons in the host activity.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sellarel.cloud.base.DevPanelActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.home.adapter.ListActiveEventAdapter;
import com.sellarel.cloud.uselog.UseLogController;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.State;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

public class FragmentListActiveEvent extends BaseFragment implements PropertyChangeListener {

	private View rootView;

	/**
	 * Created once in onActivityCreated and kept across view recreation; owns the paged cache
	 * shared with the adapter.
	 */
	UseLogController controller;
	PullToRefreshRecyclerView pullToRefreshRecyclerView;
	private ListActiveEventAdapter adapter;
	private RelativeLayout rlNoDataHint;

	/**
	 * Registers for PropertyCenter events on each attach; onDestroy removes the listener again.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view and its pull listener are set up only once. Later calls return the same view,
		// detached from its old parent so it can be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
			rlNoDataHint = (RelativeLayout) rootView.findViewById(R.id.rl_place_holder);
			pullToRefreshRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_recycler_view);
			pullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
			// BOTH allows pulls from top and bottom, which the pull listener maps to newer and
			// older pages.
			pullToRefreshRecyclerView.setMode(Mode.BOTH);
			initListener();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initListener() {
		pullToRefreshRecyclerView.setOnPullEventListener(new OnPullEventListener<RecyclerView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, State state, Mode direction) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
				// A load starts only when a pull returns to RESET. It is posted so it runs after
				// the widget finishes this event.
				if (state == State.RESET && direction == Mode.PULL_FROM_START) {
					// 顶部加载
					pullToRefreshRecyclerView.post(new Runnable() {

						@Override
						public void run() {
							getNewItems(true);
						}
					});

				}
				if (state == State.RESET && direction == Mode.PULL_FROM_END) {
					// 底部加载
					pullToRefreshRecyclerView.post(new Runnable() {

						@Override
						public void run() {
							getOldItems();
						}
					});
				}

				// Observers are notified on every pull event, before any posted read has run.
				controller.notifyObservers();
				refreshView.setRefreshCompletedWhenRefreshOver();
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initController();
		initAdapter();
	}

	/**
	 * The controller is bound to the account that is current when it is created.
	 */
	private void initController() {
		if (controller == null) {
			controller = new UseLogController();
			controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		}
	}

	/**
	 * The adapter and its observer link are made once, but the adapter is set on the recycler view
	 * on every call.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new ListActiveEventAdapter();
			adapter.setCache(controller.getCache());
			controller.addObserver(adapter);
		}
		pullToRefreshRecyclerView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void onStart() {
		// Runs on each start, so a changed Config.isDeveloperMode shows or hides the debug
		// buttons, and then both pages are reloaded.
		super.onStart();
		setDevMethod();
		refreshEventList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the observer link from initAdapter and the listener added in onAttach.
		if (null != controller) {
			controller.deleteObserver(adapter);
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * Both branches read the newer page and end the refresh indicator. Only the label update waits
	 * for the attached state, because getLastUpdateLabel needs getActivity().
	 */
	protected void getNewItems(boolean force) {

		if (null == controller || null == pullToRefreshRecyclerView) {
			return;
		}

		if (isAdded()) {
			pullToRefreshRecyclerView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
			if (force) {
				pullToRefreshRecyclerView.getLoadingLayoutProxy(true, true);
			}
			//order by -> local
			controller.readUpPageFromLocal();
			pullToRefreshRecyclerView.setRefreshCompletedWhenRefreshOver();
		} else {
			controller.readUpPageFromLocal();
			pullToRefreshRecyclerView.setRefreshCompletedWhenRefreshOver();
		}

	}

	protected void getOldItems() {
		if (null == controller) {
			return;
		}
		controller.readDownPageFromLocal();
		pullToRefreshRecyclerView.setRefreshCompletedWhenRefreshOver();
	}

	/**
	 * Fills the last_updated format string with the current time in TimeUtils' history-time
	 * pattern; fails without an attached activity.
	 */
	final String getLastUpdateLabel() {
		String updateTime = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
		String lastUpdateString = String.format(getActivity().getResources().getString(R.string.last_updated), updateTime);
		return lastUpdateString;
	}

	/**
	 * Shows the placeholder instead of the list when the adapter, controller or cache is missing
	 * or the cache size is zero or less.
	 */
	private void displayEmptyView() {
		if (!isVisible()) {
			return;
		}
		if (adapter == null || controller == null || controller.getCache() == null || controller.getCache().size() <= 0) {
			rlNoDataHint.setVisibility(View.VISIBLE);
			pullToRefreshRecyclerView.setVisibility(View.GONE);
		} else {
			rlNoDataHint.setVisibility(View.GONE);
			pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
		}

	}

	private void listViewJumpPosition(final ListView listView, final int position) {

		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.requestFocusFromTouch();
				listView.setSelection(position);
			}
		});

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events that arrive after detachment are dropped.
		if (isDetached()) {
			return;
		}
		// Both refresh events reset the controller's paging, then reload both pages and update the
		// placeholder.
		if (evt.getPropertyName().equals("property_refresh_my_modules") || evt.getPropertyName().equals("property_refresh_history_data")) {
			if (null != controller) {
				controller.resetPage();
			}
			refreshEventList();
		}

		// The use-log update event only redraws rows from the cache already loaded; nothing new is
		// read.
		if ("property_refrash_uselog_update".equals(evt.getPropertyName()) && null != controller) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the newer page, then the older one, then sets the placeholder from the cache size.
	 * With no controller, only the placeholder check runs.
	 */
	final void refreshEventList() {
		if (controller != null) {
			getNewItems(true);
			getOldItems();
		}
		displayEmptyView();
	}

	private void setDevMethod() {

		// The debug buttons live in the host activity's layout, so that layout must contain them.
		if (Config.isDeveloperMode) {
			getActivity().findViewById(R.id.btn_print_data).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.btn_print_data).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts entries of type TYPE_HEADER in two cache snapshots. Data size is the
					// total minus headers, e.g. 10 entries with 3 headers gives dataSize 7.
					int do_so = 0, grap_data = 0;

					List<UseLog> list = controller.getCache().snapshot();

					for (UseLog log : list) {
						if (log.getType() == UseLog.TYPE_HEADER) {
							do_so++;
						}
					}
					List<UseLog> nList = controller.getCache().snapshot();
					for (UseLog log : nList) {
						if (log.getType() == UseLog.TYPE_HEADER) {
							grap_data++;
						}
					}
					// Asks the cache for one page of Integer.MAX_VALUE entries to get the whole
					// stored list at once, reported as the disk part.
					Paging paging = new Paging();
					paging.setPageSize(Integer.MAX_VALUE);
					List<UseLog> ulList = controller.getCache().read(paging);

					DevPanelActivity.callMe(getActivity(),
							"list_view totalSize:" + nList.size() + ", headerSize:" + grap_data + " , dataSize:" + (nList.size() - grap_data) + "==>\n"
									+ Arrays.toString(list.toArray()) + "\nmemory totalSize:" + list.size() + ", headerSize:" + do_so + " , dataSize:"
									+ (list.size() - do_so) + "==>\n" + Arrays.toString(list.toArray()) + "\ndisk size:" + ulList.size() + "==>\n"
									+ Arrays.toString(ulList.toArray()));

				}

			});
			getActivity().findViewById(R.id.btn_dev_refresh).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.btn_dev_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same path as a refresh event: reset paging, then reload unless detached.
					if (null != controller) {
						controller.resetPage();
					}
					if (!isDetached()) {
						refreshEventList();
					}

				}
			});

			getActivity().findViewById(R.id.btn_dev_notify).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.btn_dev_notify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fires a refresh event through PropertyCenter, so this fragment's
					// propertyChange and any other registered listener react to it.
					PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
				}
			});

		} else {

			// Outside developer mode the buttons are hidden and their listeners cleared, undoing
			// setup from an earlier start.
			getActivity().findViewById(R.id.btn_dev_refresh).setVisibility(View.GONE);
			getActivity().findViewById(R.id.btn_print_data).setVisibility(View.GONE);
			getActivity().findViewById(R.id.btn_dev_notify).setVisibility(View.GONE);

			getActivity().findViewById(R.id.btn_dev_refresh).setOnClickListener(null);
			getActivity().findViewById(R.id.btn_print_data).setOnClickListener(null);
			getActivity().findViewById(R.id.btn_dev_notify).setOnClickListener(null);
		}
	}
}
