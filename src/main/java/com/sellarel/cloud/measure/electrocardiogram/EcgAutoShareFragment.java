/*
 * Shows an auto-share screen inside a MeasureActivity: it swaps the action bar for a custom view
 * with cancel and confirm buttons and a title, then inflates a layout with a hint, a contact list
 * and an add-contact label. The list is bound to the inner ListFriendsAdapter, which starts with
 * an empty contact list. The host activity is captured in onAttach and used by initActionBar and
 * popBackStack, so onAttach must run before onCreateView. Only the cancel button has a case in
 * onClick, and it returns to the activity's connect screen.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.WrapperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电自动分享
 * 
 */
public class EcgAutoShareFragment extends BluetoothFragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so attaching this fragment to any activity that is not
	 * a MeasureActivity throws ClassCastException there.
	 */
	private MeasureActivity attachActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity = (MeasureActivity) activity;
	}

	/**
	 * Builds the action bar from a separate custom layout, not from this fragment's own layout,
	 * and registers this fragment as click listener for both image buttons.
	 */
	@Override
	protected void initActionBar() {
		final ActionBar supportActionBar = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		ImageButton left = (ImageButton) customView
				.findViewById(R.id.actionbar_left);
		TextView tvTitle = (TextView) customView
				.findViewById(R.id.actionbar_title);
		ImageButton rightImage = (ImageButton) customView
				.findViewById(R.id.actionbar_right);
		left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		rightImage.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		tvTitle.setTextColor(getResources().getColorStateList(
				com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		tvTitle.setText("自动分享");
		left.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		supportActionBar.setCustomView(customView, lp);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
		// and home views are hidden and only the custom view shows.
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		supportActionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar; zeroing its content insets removes the
		// default start inset so the custom view spans the full bar width.
		if (supportActionBar.getCustomView() != null) {
			if (supportActionBar.getCustomView().getParent() != null) {
				((Toolbar) supportActionBar.getCustomView().getParent())
						.setContentInsetsAbsolute(0, 0);
			}
		}

	}

	private TextView tvHintShareTo;
	private WrapperListView lvShared;
	private TextView tvAddShareFriend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_autoshare, container,
				false);

		// Called during onCreateView, so attachActivity must already be set by onAttach or the
		// action bar lookup throws NullPointerException.
		initActionBar();

		tvHintShareTo = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_hint_shareto);
		lvShared = (WrapperListView) view.findViewById(com.sellarel.mcloud.kidney.R.id.lv_add_contact);
		tvAddShareFriend = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.text_contact);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created here, after onCreateView has found lvShared, so lvShared is
		// non-null when the adapter is attached.
		adapter = new ListFriendsAdapter(getActivity());
		lvShared.setAdapter(adapter);
		tvAddShareFriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks on the confirm button and the add-contact label reach this switch too, but they
		// match no case and do nothing.
		case R.id.actionbar_left:
			popBackStack();
			break;
		}
	}

	private ListFriendsAdapter adapter;

	/**
	 * Backs the contact list; getCount, getItem and getItemId all read the single contacts list,
	 * so replacing it through setList changes every row at once.
	 */
	class ListFriendsAdapter extends BaseAdapter {

		private Context context;
		private List<ContactPerson> contacts = new ArrayList<ContactPerson>();

		public ListFriendsAdapter(Context context) {
			this.context = context;
		}

		public List<ContactPerson> getList() {
			return contacts;
		}

		/**
		 * A null argument empties the current list in place; any other list is adopted by
		 * reference, so later edits by the caller show up after the next notifyDataSetChanged.
		 */
		public void setList(List<ContactPerson> contactNecessaryInfos) {
			if (contactNecessaryInfos == null) {
				contacts.clear();
			} else {
				contacts = contactNecessaryInfos;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public ContactPerson getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			ContactPerson item = getItem(position);
			// A null id makes the intValue call throw NullPointerException; otherwise its int
			// value is widened to the long that ListView expects.
			return item.getId().intValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one and inflates a new row only when
			// convertView is null.
			if (convertView == null) {
				convertView = inflateView();
			}
			fillView(convertView, getItem(position));
			return convertView;
		}

		private View inflateView() {
			return LayoutInflater.from(context).inflate(
					com.sellarel.mcloud.kidney.R.layout.list_item_child_contact, null);
		}

		@SuppressWarnings("unused")
		private void fillView(View view, Object item) {

		}
	};

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void popBackStack() {
		// Going back hands control to the activity's connect screen with a null argument instead
		// of popping the fragment back stack.
		attachActivity.renderConnectFragment(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
