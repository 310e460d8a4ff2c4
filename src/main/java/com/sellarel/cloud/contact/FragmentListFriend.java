/*
 * Contacts tab of the main screen. onCreateView builds the grouped list from the contact
 * controller's cache and wires four things: the search box to the adapter's filter, the letter bar
 * to group jumps, and the entry rows and add button to their screens. Between onStart and onStop
 * the adapter observes the controller and the fragment listens on PropertyCenter. Each start and
 * each contact-related property change asks for new items. The adapter calls update after each
 * rebuild to show or hide the empty hint and open the groups.
 */
package com.sellarel.cloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.comp.chatroom.MessageSessionActivity;
import com.sellarel.cloud.contact.adapter.AdapterListFriend;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 主界面的联系人标签：按拼音首字母分组的联系人（另有特别关注组、未同步组），可按手机号、身份证号、昵称、备注、邮箱筛选；
 * 进入通知、聊天、分组、未同步联系人、帮TA测量和添加联系人。联系人有变动时从服务器重新读取。
 */
public class FragmentListFriend extends BaseFragment implements View.OnClickListener, PropertyChangeListener,
		AdapterListFriend.OnDataObserverExpandListView {

	/**
	 * Shared cache controller of the contact module. Its cache feeds the adapter, and its fetch
	 * drives every refresh here.
	 */
	private ContactController controller;
	private AdapterListFriend adapter;
	private ExpandableListView expandLvContact;
	private View emptyView;

	@Override
	protected void initActionBar() {
		TextView title = (TextView) getActivity().findViewById(R.id.actionbar_title);
		title.setText(R.string.main_tab_contact);
		// Clears any click left on the shared title by another tab.
		title.setOnClickListener(null);
		ImageButton add = (ImageButton) getActivity().findViewById(R.id.actionbar_right);
		add.setImageResource(R.drawable.actionbar_icon_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		getActivity().findViewById(R.id.actionbar_left).setVisibility(View.GONE);
		getActivity().findViewById(R.id.actionbar_left_message).setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_friend, container, false);
		controller = ContactPersonModule.getInstance().getCacheController();
		adapter = new AdapterListFriend(getActivity());
		adapter.setOnDataObserverExpandListView(this);
		expandLvContact = (ExpandableListView) view.findViewById(R.id.expandlv_contacts);
		expandLvContact.setGroupIndicator(null);
		emptyView = view.findViewById(R.id.tv_empty_contact);
		expandLvContact.setAdapter(adapter);
		// Fills the list from whatever the cache already holds, so contacts show before any fetch
		// returns.
		adapter.setCache(controller.getCache());
		((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters again by the trimmed text, so leading or trailing spaces never
				// change the result.
				adapter.setFilterCache(s.toString().trim());
			}
		});
		((AssortView) view.findViewById(R.id.assort_contact)).setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortListener(String str, int choose, char s) {
				// Groups are keyed by the one-letter string of the touched letter. A letter with
				// no contacts gives -1, and the list stays where it is.
				int position = adapter.getAssort().getHashList().indexOfKey(String.valueOf(s));
				if (position != -1) {
					expandLvContact.setSelectedGroup(position);
				}
			}

			@Override
			public void onTouchAssortUP() {
			}
		});
		for (int id : new int[]{R.id.tv_entry_notify, R.id.tv_entry_chat, R.id.tv_entry_tags, R.id.tv_entry_unsynchro, R.id.tv_entry_gegua}) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Observer and listener are added here and removed in onStop, so neither the adapter nor
		// this fragment gets updates while stopped.
		controller.addObserver(adapter);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		// Reads the cache again in case it changed while stopped, before the fetch below brings
		// newer items.
		adapter.setCache(controller.getCache());
		controller.getNewItemsFromServer(null, null, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		controller.deleteObserver(adapter);
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 列表每次重排后展开全部分组。
	 */
	@Override
	public void update(boolean isEmpty) {
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandLvContact.expandGroup(i);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		// Only these four property names start a fetch; any other event is ignored. The fetch is
		// made with all three arguments null, as in onStart.
		if (name.equals("property_cp_list") || name.equals("property_cp_detail_del") || name.equals("property_contact_sync")
				|| name.equals("property_cp_detail_refresh")) {
			controller.getNewItemsFromServer(null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the add button from initActionBar and the five entry rows
		// registered in onCreateView.
		switch (v.getId()) {
		case R.id.actionbar_right:
			ActivityAddFriend.callMe(getActivity());
			break;
		case R.id.tv_entry_notify:
			NotifyActivity.callMe(getActivity());
			break;
		case R.id.tv_entry_chat:
			MessageSessionActivity.callMe(getActivity(), 4096, null);
			break;
		case R.id.tv_entry_tags:
			startActivity(new Intent(getActivity(), ActivityListTags.class));
			break;
		case R.id.tv_entry_unsynchro:
			startActivity(new Intent(getActivity(), ActivityListUnSynchroFriend.class));
			break;
		case R.id.tv_entry_gegua:
			startActivity(new Intent(getActivity(), ActivityListGeguaFriend.class));
			break;
		}
	}
}
