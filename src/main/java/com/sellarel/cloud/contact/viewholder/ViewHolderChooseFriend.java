/*
 * Binds one ContactPerson to a selectable contact row. The avatar image is loaded by URL, the name
 * and description text are set, and the checkbox mirrors the person's chosen flag. init looks up
 * the views and fillFromItem fills them.
 */
package com.sellarel.cloud.contact.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

public class ViewHolderChooseFriend extends BaseViewHolder {

	public CheckBox cb;

	public RoundedImageView rivAvatar;
	public TextView tvName;

	private TextView tvMessage;

	public ViewHolderChooseFriend(View rootView) {
		super(rootView);
	}

	@Override
	public void init(View rootView) {
		rivAvatar = (RoundedImageView) rootView.findViewById(R.id.head);
		tvName = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_name);
		tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
		cb = (CheckBox) rootView.findViewById(R.id.cb_check);
		// The checkbox is made visible here rather than left to the layout.
		cb.setVisibility(View.VISIBLE);

	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		// The item must be a ContactPerson; any other type throws ClassCastException.
		ContactPerson contactPerson = (ContactPerson) item;
		CloudImageLoader.getInstance().displayImage(
				contactPerson.getDisplayHeadPortraits(), rivAvatar);
		tvName.setText(contactPerson.getDisplayName());
		tvMessage.setText(contactPerson.getDiscriptionMessage());
		// Set on every fill so a reused row shows this person's state, not the previous one's.
		cb.setChecked(contactPerson.isChoosed());

	}
}
