/*
 * Runs a pull-to-refresh list of one measure module's paged records. onAttach resolves the
 * account, the module and the controller. onViewCreated creates the adapter on the controller's
 * cache, registers for property changes, builds the list and loads the newest page. onStart makes
 * the adapter observe the controller, so each data change redraws the list. onDestroy undoes the
 * listener and observer registrations. Pulling down asks for newer items and pulling up for older
 * ones.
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

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.other.PropertyCenter;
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

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 测量模块的分页记录列表，与{@link BasePagingSubModuleFragment}相同，模块由{@link #initModule()}给出。
 * 布局须含R.id.refreshListView与空视图R.id.empty_view；显示期间接收{@link PropertyCenter}的属性变化。
 *
 * @param <T> 实体类，继承{@link BasePagingContent}
 * @param <S> 游标类，定位下次请求的分页位置
 * @param <C> 分页缓存
 */
public abstract class BasePagingListModuleFragment<T extends BasePagingContent, S extends Stepable<S>, C extends AbstractPagingListCache<T, S>>
		extends BaseModuleFragment implements PropertyChangeListener {

	/**
	 * Cleared in onAttach when there is no account or no module; onViewCreated then logs out
	 * instead of building the list.
	 */
	private boolean isValid = true;
	protected Account mAccount;
	protected CloudMeasureModule<?> mModule;
	/**
	 * 模块类的规范名，由子类在构造时给出
	 */
	protected String mModuleClazzName;
	protected AbstractUsePagingTaskCacheController<T, S, C> controller;
	protected PullToRefreshListView refreshListView;
	protected ListView listView;
	protected View emptyViewHolder;
	/**
	 * 子类须在onCreateView之前设置
	 */
	protected int mainViewResId;

	protected PagingListCacheAdapter<T, S, C> adapter;

	/**
	 * 由控制器创建本页面时指定，否则取模块的控制器
	 */
	public void setController(AbstractUsePagingTaskCacheController<T, S, C> controller) {
		this.controller = controller;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAccount = AccountProxy.getInstance().getCurrentAccount();
		// initModule is only called when an account exists.
		mModule = mAccount == null ? null : initModule();
		if (mModule == null) {
			isValid = false;
		} else if (controller == null) {
			// A controller passed through setController takes precedence; otherwise the module's
			// cache controller is used through an unchecked cast to this list's type parameters.
			controller = (AbstractUsePagingTaskCacheController<T, S, C>) mModule.getCacheController();
		}
	}

	protected abstract CloudMeasureModule<?> initModule();

	protected abstract PagingListCacheAdapter<T, S, C> createAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mainViewResId must already be set here, because it is the layout that gets inflated.
		return inflater.inflate(mainViewResId, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!isValid) {
			// 没有登录账号或模块时退出登录
			AccountProxy.getInstance().doLogout(getActivity(), true);
			return;
		}
		// The adapter is created only once and only when there is a controller, so a recreated
		// view reuses the same adapter and cache.
		if (controller != null && adapter == null) {
			adapter = createAdapter();
			adapter.setCache(controller.getCache());
		}
		// Removed again in onDestroy.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		initUI(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (controller != null && adapter != null) {
			controller.addObserver(adapter);
		}
	}

	/**
	 * 子类在调用super后处理自己关心的属性
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	protected void initUI(View view) {
		emptyViewHolder = view.findViewById(R.id.empty_view);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
		// BOTH enables pulling from both ends: pulling down calls getNewItems and pulling up calls
		// getOldItems.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewItems();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getOldItems();
			}
		});

		listView = refreshListView.getRefreshableView();
		// A color of 0 is fully transparent, so no divider is visible between rows.
		listView.setDivider(new ColorDrawable(0));
		listView.setAdapter(adapter);
		// When a row view goes to the scrap heap, its BaseViewHolder tag is asked to release its
		// content; a view without a tag is skipped.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				if (view != null && view.getTag() != null) {
					((BaseViewHolder) view.getTag()).recycle();
				}
			}
		});
		registerForContextMenu(listView);
		// The newest page is requested on every view creation, not only the first one.
		getNewItems();
	}

	// 获得最新数据
	protected void getNewItems() {
		if (controller != null && refreshListView != null) {
			// When the fragment is not attached, getString cannot be used, so the label is not
			// updated and no refresh view is handed to the controller.
			if (isAdded()) {
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
				controller.getNewItemsFromServer(null, refreshListView, null);
			} else {
				controller.getNewItemsFromServer(null, null, null);
			}
		}
	}

	// 获得历史数据
	protected void getOldItems() {
		if (controller != null) {
			// No null check on refreshListView here, because this method is reached from the
			// pull-up listener, which only exists once initUI has set that field.
			refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
			controller.getDownPageItemsFromServer(null, refreshListView, null);
		}
	}

	private String getLastUpdateLabel() {
		// The current time, formatted and inserted into the last-updated string resource.
		String formatTime = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
		return String.format(getString(R.string.last_updated), formatTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the property listener, and removes the adapter as observer when there is a
		// controller.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		if (controller != null) {
			controller.deleteObserver(adapter);
		}
	}
}
