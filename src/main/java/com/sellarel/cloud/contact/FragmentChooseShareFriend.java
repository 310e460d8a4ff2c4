/*
 * Lets the user pick a contact to share with, from an expandable contact list with a side letter
 * index. onAttach takes the shared ContactController from ContactPersonModule and builds an
 * adapter over its cache. onCreateView embeds a custom title bar in place of the hidden action
 * bar, and onActivityCreated wires the list and its events. Between onStart and onStop, the
 * adapter observes the controller and the fragment listens to PropertyCenter, so connection-state
 * changes redraw the list. Tapping a contact toggles its chosen flag, stores it in TemporaryData
 * and shows the share preview dialog.
 */
package com.sellarel.cloud.contact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterChooseShareFriend;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.cloud.share.ShareDetailPageFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FragmentChooseShareFriend extends BaseFragment implements View.OnClickListener, PropertyChangeListener {
	ExpandableListView expandLvContact;
	AdapterChooseShareFriend adapter;
	private View actionBarView;
	private BaseActivity mActivity;
	private AssortView assortView;
	private ContactController controller;
	// 同一分享界面的每次预览共用一个，分享的页面只取一次
	private ShareDetailPageFragment shareDetailPageFragment;

	/**
	 * Called from onCreateView before the layout is inflated, because actionBarView must exist
	 * before it is added to the layout's actionbar container. The activity's own bar is hidden.
	 * The title also routes clicks to onClick, but only the left button acts there.
	 */
	@Override
	protected void initActionBar() {
		// 指定对齐为居中
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
		ActionBar mActionBar = mActivity.getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
		actionBarView = LayoutInflater.from(getActivity())
				.inflate(R.layout.custom_actionbar_with_image, null);
		actionBarView.setLayoutParams(layout);
		TextView viewTextTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		viewTextTitle.setText(com.sellarel.mcloud.kidney.R.string.actionbar_title_share_choose_carried);
		viewTextTitle.setOnClickListener(this);
		
		ImageButton viewImageButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_left);
		viewImageButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		viewImageButton.setOnClickListener(this);
		
		// Insets are reset only when the activity bar already carries a custom view with a parent,
		// since its parent is cast to Toolbar.
		if(mActionBar != null && mActionBar.getCustomView()!=null && mActionBar.getCustomView().getParent()!=null){
			final Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private void initController() {
		controller = ContactPersonModule.getInstance().getCacheController();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, because initActionBar needs its support action bar.
		mActivity = (BaseActivity) activity;
		// The controller is fetched before the adapter is built so the adapter can be given the
		// controller's cache. If the controller is null, the adapter is left without a cache.
		initController();
		initAdapter();
	}

	private void initAdapter() {
		// The adapter is kept across re-attachment, so its cache is set only on the first attach.
		if (adapter == null) {
			adapter = new AdapterChooseShareFriend(getActivity());
			if(controller != null){
				adapter.setCache(controller.getCache());
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initActionBar();
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.activity_choose_friend,
				container, false);
		((LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.actionbar))
				.addView(actionBarView);
		expandLvContact = (ExpandableListView) view.findViewById(com.sellarel.mcloud.kidney.R.id.expandlv_contacts);
		assortView = (AssortView) view.findViewById(com.sellarel.mcloud.kidney.R.id.assort_contact);
		
		assortView.setMode(AssortView.Mode.ONLINE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewCompontent();
		initEventCompontent();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(controller != null){
			controller.addObserver(adapter);
		}
		// Paired with the removals in onStop, so the adapter and the fragment get updates only
		// while the fragment is started.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(controller != null){
			controller.deleteObserver(adapter);
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	private void initViewCompontent() {
		View viewEmptyCache = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.mcloud.kidney.R.layout.list_item_history_empty, null);

		TextView textView1 = (TextView) viewEmptyCache
				.findViewById(com.sellarel.mcloud.kidney.R.id.tv_ad_1);
		textView1.setText(String.format(getResources().getString(
				com.sellarel.mcloud.kidney.R.string.home_welcomes_ad3), getResources().getString(
				com.sellarel.mcloud.kidney.R.string.indicator_group)));
		// The empty view starts hidden and is added to the list's parent so it is laid out. The
		// list shows it only while the adapter has no items.
		viewEmptyCache.setVisibility(View.GONE);
		// initial default empty view.
		((ViewGroup) expandLvContact.getParent()).addView(viewEmptyCache);
		expandLvContact.setEmptyView(viewEmptyCache);
		expandLvContact.setAdapter(adapter);

		expandLvContact.setGroupIndicator(null);
		// Only groups present at this moment are expanded; groups the adapter gains later are not
		// expanded here.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			expandLvContact.expandGroup(i);
		}
	}
	
	/**
	 * Reuses one dialog fragment across taps and shows it with a fresh transaction each time.
	 */
	final void commitPreviewDetailFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm
				.beginTransaction();
		if (shareDetailPageFragment == null)
			shareDetailPageFragment = new ShareDetailPageFragment();
		shareDetailPageFragment.show(transaction,
				ShareDetailPageFragment.class.getName());
	}

	private void initEventCompontent() {
		expandLvContact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				

				ContactPerson person = (ContactPerson) adapter.getChild(
						groupPosition, childPosition);
				
				boolean isChoosed = !person.isChoosed();
				person.setChoosed(isChoosed);
				
				// For a person whose isCare() is true, the adapter is asked for a second position
				// of that person, and that entry gets the same chosen state so both rows agree.
				if(person.isCare()){
					int anotherGroupPosition = adapter.findAnotherCareGroupPosition(person, groupPosition);
					int anotherChildPosition = adapter.findAnotherCareChildPosition(person, anotherGroupPosition);
					ContactPerson anotherPerson = (ContactPerson) adapter.getChild(
							anotherGroupPosition, anotherChildPosition);
					anotherPerson.setChoosed(isChoosed);
				}
				adapter.notifyDataSetChanged();
				
				// The tapped person is stored under "share_carried" just before the preview dialog
				// is shown.
				TemporaryData.save("share_carried", person); 
				commitPreviewDetailFragment();
				// Returning true marks the child click as handled.
				return true;
			}
		});

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			View layoutView; // 弹窗中的根View.
			TextView text;

			PopupWindow popupWindow;
			{
				layoutView = LayoutInflater.from(getActivity()).inflate(
						com.sellarel.mcloud.kidney.R.layout.alert_dialog_menu_layout, null);
				text = (TextView) layoutView.findViewById(com.sellarel.mcloud.kidney.R.id.content);
			}

			@Override
			public void onTouchAssortUP() {

				// When the finger lifts off the index, the popup is dismissed and cleared, so the
				// next touch creates a new one.
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}

			@Override
			public void onTouchAssortListener(String str, int which, char key) {
				// indexOfKey gives the group position for the touched letter, or -1 if that letter
				// has no group. For example, a match at 1 selects group 1. With no match, only
				// which == 0 scrolls the list to the top.
				int size = adapter.getAssort().getHashList()
						.indexOfKey(String.valueOf(key));
				if (size != -1) {
					expandLvContact.setSelectedGroup(size);
				} else if (which == 0) {
					expandLvContact.setSelection(0);
				}

				// The first touch creates a 250 by 250 non-focusable popup centred on the window.
				// Later moves reuse it, and the text is updated in both cases.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 250, 250, false);
					popupWindow.showAtLocation(getActivity().getWindow()
							.getDecorView(), android.view.Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only "property_connect_state" events redraw the list, and only once the adapter exists.
		if (TextUtils.equals(event.getPropertyName(),
				"property_connect_state")) {
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

}
