/*
 * Shows a paged list in a pull-to-refresh view, fed from a cache controller that it takes from the
 * current account's check module. onAttach resolves the account, module and controller, then
 * onViewCreated builds an adapter bound to the controller's cache and wires the list. Pulling down
 * requests the newest items and pulling up requests the next older page. The adapter observes the
 * controller from onStart until onDestroy. If the account or module is missing, the user is logged
 * out instead of the UI being built. Subclasses supply the layout id in mainViewResId, the module
 * and the adapter.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.archive.AbstractInterfaceCheckListFactoryModule;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.navigation.Stepable;
import com.sellarel.framework.fragment.BaseModuleFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

/**
 * @param <T>
 *            实体类，继承{@link BasePagingContent}
 * @param <S>
 *            游标类，定位下次请求的分页位置
 * @param <C>
 *            分页缓存
 * 
 */
public abstract class BasePagingSubModuleFragment<T extends BasePagingContent, S extends Stepable<S>, C extends AbstractPagingListCache<T, S>> extends BaseModuleFragment {

	/**
	 * BOTH enables pull-down and pull-up; setMode only takes effect if called before initUI copies
	 * it into the view.
	 */
	protected Mode mode = Mode.BOTH;
	/**
	 * Cleared in onAttach when there is no account or no check module; checkValid reads it once
	 * the view exists.
	 */
	private boolean isValid = true;
	protected Account mAccount;
	protected AbstractInterfaceCheckListFactoryModule<?> mModule;
	/**
	 * Filled from the module only while still null, so a subclass may assign its own controller
	 * before onAttach.
	 */
	protected AbstractUsePagingTaskCacheController<T, S, C> controller;
	protected PullToRefreshListView refreshListView;
	protected ListView listView;
	/**
	 * Must be set by the subclass before onCreateView; the layout is inflated against the
	 * container but not attached to it.
	 */
	protected int mainViewResId;

	protected PagingListCacheAdapter<T, S, C> adapter;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mAccount = AccountProxy.getInstance().getCurrentAccount();
		if (mAccount != null) {

			mModule = CheckListProxy.getInstance().getCheckModule();
			if (mModule == null) {
				isValid = false;
				return;
			}
			// The controller is read from the proxy's module, and then mModule is replaced by
			// initModule, so the controller does not come from the subclass module.
			if (controller == null) {
				controller = mModule.getCacheController();
			}
		} else {
			isValid = false;
		}
		// True here only when both an account and a proxy module were found.
		if (isValid) {
			mModule = initModule();
		}
	}

	protected abstract AbstractInterfaceCheckListFactoryModule<?> initModule();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(mainViewResId, container, false);
		return mView;
	}

	private boolean checkValid() {
		if (isValid) {
			return true;
		} else {
			// Logging out with the activity stands in for the screen, and the false result makes
			// onViewCreated skip the adapter and the list.
			AccountProxy.getInstance().doLogout(getActivity(), true);
			return false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (checkValid()) {
			initAdapter();
			initUI(view);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered on every onStart but removed only in onDestroy.
		if (controller != null && adapter != null) {
			controller.addObserver(adapter);
		}
	}

	private void initAdapter() {
		// Created once and only when a controller exists; otherwise the list is given a null
		// adapter.
		if (controller != null && adapter == null) {
			adapter = createAdapter();
			adapter.setCache(controller.getCache());
		}
	}

	protected abstract PagingListCacheAdapter<T, S, C> createAdapter();

	protected void initUI(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
		refreshListView.setMode(mode);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewItems(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getOldItems();
			}
		});

		listView = refreshListView.getRefreshableView();
		// Colour 0 is fully transparent, so the rows show no visible divider.
		listView.setDivider(new ColorDrawable(0));
		listView.setAdapter(adapter);
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				if (view != null) {
					Object tag = view.getTag();
					if (tag != null) {
						// Every recycled row tag must be a BaseViewHolder, or this cast throws
						// ClassCastException.
						BaseViewHolder tag2 = (BaseViewHolder) tag;
						tag2.recycle();
					}
				}
			}
		});
		registerForContextMenu(listView);
		// The first load runs as soon as the list is wired, with isAuto false.
		getNewItems(false);
	}

	// 获得最新数据
	protected void getNewItems(boolean isAuto) {
		// Nothing is requested before initUI has set refreshListView.
		if (controller != null && refreshListView != null) {
			// When the fragment is detached, the label is skipped because it needs the activity's
			// resources, and the request is sent without the refresh view.
			if (isAdded()) {
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
				if (isAuto) {
					refreshListView.getLoadingLayoutProxy(true, true);
				}
				controller.getNewItemsFromServer(null, refreshListView, null);
			} else {
				controller.getNewItemsFromServer(null, null, null);
			}
		}
	}

	// 获得历史数据
	protected void getOldItems() {
		// Only the controller is checked; this runs from the pull-up listener, so initUI has
		// already set refreshListView.
		if (controller != null) {
			refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
			controller.getDownPageItemsFromServer(null, refreshListView, null);
		}
	}

	private String getLastUpdateLabel() {
		// The current time is formatted and substituted into the last_updated string resource.
		String formatTime = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
		return String.format(getActivity().getResources().getString(R.string.last_updated), formatTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			// The adapter may be null here if the view was never built.
			controller.deleteObserver(adapter);
		}
	}
}
