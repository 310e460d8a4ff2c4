/*
 * Lets the user tick contacts in a grouped, expandable list built from the contact cache, and
 * records which ones were added or removed. The starting add and del lists come from the saved
 * instance state on recreation, or otherwise from TemporaryData. They are handed to the adapter
 * together with the controller's cache. The adapter observes the controller only between onStart
 * and onStop, and a PropertyCenter listener is held from postInitUI until onDestroy. Confirming
 * writes the adapter's logs back to TemporaryData and opens ActivityModifyTag.
 */
package com.sellarel.cloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterChooseFriend;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ActivityChooseFriend extends BasePermissionActivity implements
		View.OnClickListener, PropertyChangeListener {

	/**
	 * Taken from the ContactPersonModule singleton's cache controller; every use checks it for
	 * null, so the screen still works without one.
	 */
	private ContactController controller;
	ExpandableListView expandLvContact;
	private AssortView assortView;

	AdapterChooseFriend adapter;

	/**
	 * Called from preInitUI before setContentView. The title, back and confirm views all route
	 * their clicks to onClick, which acts only on the back and confirm ids.
	 */
	protected void initActionBar() {
		final ActionBar ab = getSupportActionBar();

		View actionBarView = LayoutInflater.from(ActivityChooseFriend.this)
				.inflate(R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);
		title.setText(com.sellarel.mcloud.kidney.R.string.select_account);
		title.setOnClickListener(this);

		ImageButton back = (ImageButton) actionBarView
				.findViewById(R.id.actionbar_left);
		back.setBackgroundResource(R.drawable.public_ic_back);
		back.setOnClickListener(this);

		ImageButton next = (ImageButton) actionBarView
				.findViewById(R.id.actionbar_right);
		next.setBackgroundResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		next.setOnClickListener(this);

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		ab.setCustomView(actionBarView, lp);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar, and its content insets are zeroed so the
		// custom bar spans the full width.
		if (ab.getCustomView() != null && ab.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) ab.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private void initController() {
		controller = ContactPersonModule.getInstance().getCacheController();
	}

	/**
	 * Starting selections passed to the adapter; either can stay null when neither the saved state
	 * nor TemporaryData holds it.
	 */
	private ArrayList<ContactPerson> add, del;

	private static final String KEY_FIELD_ADD = "key_field_add";
	private static final String KEY_FIELD_DEL = "key_field_del";
	/**
	 * Public so other screens can read it; onClick stores true under it in TemporaryData when the
	 * selection is submitted.
	 */
	public static final String KEY_FIELD_FROM_ADD = "key_field_from_add";

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);

		// Saved state takes precedence, so a recreated activity keeps its lists instead of
		// re-reading TemporaryData.
		if (savedInstanceState != null) {
			add = savedInstanceState.getParcelableArrayList(KEY_FIELD_ADD);
			del = savedInstanceState.getParcelableArrayList(KEY_FIELD_DEL);
		} else {
			if (TemporaryData.containsKey("tag_modified_add")) {
				add = (ArrayList<ContactPerson>) TemporaryData
						.get("tag_modified_add");
			}
			if (TemporaryData.containsKey("tag_modified_del")) {
				del = (ArrayList<ContactPerson>) TemporaryData
						.get("tag_modified_del");
			}
		}

		// The controller must exist before the adapter is built, or initAdapter skips giving the
		// adapter the cache.
		initController();
		initAdapter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the add and del fields given to the adapter's constructor, not the adapter's add
		// and delete logs.
		outState.putParcelableArrayList(KEY_FIELD_ADD, add);
		outState.putParcelableArrayList(KEY_FIELD_DEL, del);
	}

	private void initAdapter() {
		// The guard keeps a single adapter even if this path runs again.
		if (adapter == null) {
			adapter = new AdapterChooseFriend(this, add, del);
			if (controller != null) {
				adapter.setCache(controller.getCache());
			}
		}
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		initActionBar();
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_choose_friend);
		// Cancelled is the default result; no shown path sets another.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initUI() {
		expandLvContact = (ExpandableListView) findViewById(com.sellarel.mcloud.kidney.R.id.expandlv_contacts);
		assortView = (AssortView) findViewById(com.sellarel.mcloud.kidney.R.id.assort_contact);
		assortView.setMode(AssortView.Mode.ONLINE);
	}

	@Override
	protected void postInitUI() {
		initViewCompontent();
		initEventCompontent();

		PropertyCenter.getInstance().addPropertyChangeListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (controller != null) {
			// Paired with deleteObserver in onStop, so the adapter receives controller updates
			// only while the screen is visible.
			controller.addObserver(adapter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (controller != null) {
			controller.deleteObserver(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	private void initViewCompontent() {

		// The empty view is added to the list's own parent, hidden; setEmptyView then shows it
		// whenever the adapter has no groups.
		View emptyView = LayoutInflater.from(ActivityChooseFriend.this)
				.inflate(com.sellarel.mcloud.kidney.R.layout.list_item_history_empty, null);
		TextView textView = (TextView) emptyView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_ad_1);
		textView.setText(String.format(
				getResources().getString(com.sellarel.mcloud.kidney.R.string.home_welcomes_ad3),
				getString(com.sellarel.mcloud.kidney.R.string.indicator_group)));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) expandLvContact.getParent()).addView(emptyView);
		expandLvContact.setEmptyView(emptyView);

		expandLvContact.setAdapter(adapter);

		expandLvContact.setGroupIndicator(null);

		// Groups are expanded once here; groups that appear later are not expanded by this loop.
		int max = adapter.getGroupCount();
		for (int i = 0; i < max; i++) {
			expandLvContact.expandGroup(i);
		}

	}

	private void initEventCompontent() {
		expandLvContact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				ContactPerson person = (ContactPerson) adapter.getChild(
						groupPosition, childPosition);
				// Tapping flips the chosen flag, so a second tap undoes the first.
				boolean isChoosed = !person.isChoosed();
				person.setChoosed(isChoosed);

				// A cared person appears in two groups, so the copy found in the other group gets
				// the same flag; for example, ticking the entry in group 2 also ticks its copy in
				// group 0.
				if (person.isCare()) {
					int anothCarePersonIndexOfGroup = adapter
							.findAnotherCareGroupPosition(person, groupPosition);
					int anotherCarePersonIndexOfChild = adapter
							.findAnotherCareChildPosition(person,
									anothCarePersonIndexOfGroup);
					ContactPerson anotherCarePerson = (ContactPerson) adapter.getChild(
							anothCarePersonIndexOfGroup,
							anotherCarePersonIndexOfChild);
					anotherCarePerson.setChoosed(isChoosed);
				}

				adapter.notifyDataSetChanged();

				// Choosing records the person in the add log and unchoosing records them in the
				// delete log.
				if (isChoosed) {
					adapter.markAddLog(person);
				} else {
					adapter.markDelLog(person);
				}

				// Returning true consumes the click.
				return true;
			}
		});

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			// These fields live as long as the listener, so a single layout and label are reused
			// by every popup.
			View layoutView = LayoutInflater.from(ActivityChooseFriend.this)
					.inflate(com.sellarel.mcloud.kidney.R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(com.sellarel.mcloud.kidney.R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onTouchAssortUP() {
				// Clearing the field after dismissing makes the next touch create a fresh popup.
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}

			@Override
			public void onTouchAssortListener(String str, int choose, char s) {

				// The touched letter is mapped to a group index; -1 means no group for it. Then
				// only choice 0 scrolls the list to the top.
				int position = adapter.getAssort().getHashList()
						.indexOfKey(String.valueOf(s));
				if (position != -1) {
					expandLvContact.setSelectedGroup(position);
				} else {
					if (choose == 0) {
						expandLvContact.setSelection(0);
					}
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// A 250 by 250 popup is centred over the window for the first touch of a
					// gesture; later moves only update its label.
					popupWindow = new PopupWindow(layoutView, 250, 250, false);
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}

				text.setText(str);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.actionbar_left:
			finish();
			break;

		case R.id.actionbar_right:
			List<ContactPerson> addLog = adapter.getAddLog();
			List<ContactPerson> delLog = adapter.getDelLog();
			Log.e(getClass().getSimpleName(), "提交时："
					+ "add:" + addLog.size() + ",del:" + delLog.size());

			// With no additions the toast reports the count (0) and the screen stays open, so
			// removals alone are never submitted.
			if (addLog.size() == 0) {
				ToastUtils.show(
						ActivityChooseFriend.this.getApplicationContext(),
						String.format(
								getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_003),
								addLog.size()));
				return;
			}
			if (Config.isDeveloperMode)
				ToastUtils.show(this.getApplicationContext(), String.format(
						getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_004), addLog.size()));

			// These are the keys preLoadData reads, so a chooser opened again starts from the
			// selections made here.
			TemporaryData.save("tag_modified_add", addLog);
			TemporaryData.save("tag_modified_del", delLog);
			TemporaryData.save(KEY_FIELD_FROM_ADD, true);
			// 直接跳转到从这里创建页面
			Intent i = new Intent(this, ActivityModifyTag.class);
			i.putExtra("key_source", 0);
			// An open ActivityModifyTag comes back to the front (onNewIntent refreshes it) and this
			// chooser above it closes; otherwise a new one opens in add mode.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the connection-state property triggers a redraw; the null check covers an event
		// that arrives before the adapter exists.
		if (TextUtils.equals(evt.getPropertyName(),
				"property_connect_state")) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
