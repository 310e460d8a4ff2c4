/*
 * Binds a ContactPerson row that offers syncing. The button's label and enabled flag come from
 * stateFlag, actionFlag and tag, checked in that order. Pressing it calls doAddItems, which starts
 * an add through ContactPersonModule's cache controller and fires "property_contact_sync" when
 * that completes. A row tap opens ActivityViewFriendDetail.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

public class ViewHolderListUnSynchroFriend extends BaseViewHolder {

	private RoundedImageView rivAvatar;
	private TextView tvName;
	private Button btnSynchro;
	private TextView tvMessage;
	private View view;
	Context context;

	public ViewHolderListUnSynchroFriend(View view) {
		super(view);
		// Only the context is taken here; the row view is stored in init.
		context = view.getContext();
	}

	@Override
	public void init(View view) {
		// fillFromItem attaches the row click to this field, so init must run before any fill.
		this.view = view;
		rivAvatar = (RoundedImageView) view.findViewById(R.id.riv_headport);
		tvName = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		btnSynchro = (Button) view.findViewById(R.id.btn_synchro);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		final ContactPerson person = (ContactPerson) item;

		CloudImageLoader.getInstance().displayImage(person.getDisplayHeadPortraits(), rivAvatar);
		tvName.setText(person.getDisplayName());
		tvMessage.setText(person.getDiscriptionMessage());

		// stateFlag 2 beats actionFlag 1500, which beats a non-empty tag. A person with stateFlag
		// 2 and actionFlag 1500 shows synchronization_success, disabled.
		if (person.getStateFlag() == 2) {
			btnSynchro.setText(context.getResources().getString(R.string.synchronization_success));
			btnSynchro.setEnabled(false);
		} else if (person.getActionFlag() != null && person.getActionFlag() == 1500) {
			btnSynchro.setText(context.getResources().getString(R.string.friend_requests));
			btnSynchro.setEnabled(false);
		} else if (!TextUtils.isEmpty(person.getTag())) {
			btnSynchro.setText(person.getTag());
			btnSynchro.setEnabled(true);
		} else {
			btnSynchro.setText(context.getResources().getText(R.string.sync_now));
			btnSynchro.setEnabled(true);
		}

		btnSynchro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAddItems(person);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityViewFriendDetail.callMe(context, person);
			}
		});
	}

	@Deprecated
	final void doAddItems(ContactPerson person) {
		// Does nothing when stateFlag is 2 or the person already has a contactPersonID.
		if (person.getStateFlag() != 2) {
			if (person.getContactPersonID() == null) {
				// The button is set to loading and disabled before the request so it cannot be
				// pressed again; this class restores its label only when the row is filled again.
				btnSynchro.setText(context.getResources().getText(R.string.sync_loading));
				btnSynchro.setEnabled(false);
				ContactPersonModule.getInstance().getCacheController().doAddItemsFromServer(null, person, null, false, new ITaskCallback() {

					@Override
					public void onComplete(int taskId, Object result) {
						// The event carries null old and new values; only the property name tells
						// listeners that a sync finished.
						PropertyCenter.getInstance().firePropertyChange("property_contact_sync", null, null);
					}
				});
			}
		}
	}
}
