/*
 * Binds one ContactPerson to a selectable row for sharing, with the avatar loaded by URL, the
 * name, the description and a checkbox that reflects the chosen flag. init looks up the views and
 * fillFromItem fills them.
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

public class ViewHolderChooseShareFriend extends BaseViewHolder {

	public CheckBox cb;

	public RoundedImageView rivAvatar;
	public TextView tvName;

	private TextView tvMessage;

	public ViewHolderChooseShareFriend(View rootView) {
		super(rootView);
	}

	@Override
	public void init(View rootView) {
		rivAvatar = (RoundedImageView) rootView.findViewById(R.id.head);
		// The name id comes from com.sellarel.subscribe.R, not this module's R.
		tvName = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_name);
		tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
		// Unlike the choose-friend holder, visibility is not set here, so the checkbox shows as
		// the layout declares.
		cb = (CheckBox) rootView.findViewById(R.id.cb_check);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		// The item must be a ContactPerson; any other type throws ClassCastException.
		ContactPerson contactPerson = (ContactPerson) item;
		CloudImageLoader.getInstance().displayImage(contactPerson.getDisplayHeadPortraits(), rivAvatar);
		tvName.setText(contactPerson.getDisplayName());
		tvMessage.setText(contactPerson.getDiscriptionMessage());
		// Reset on each fill so a reused row does not keep an earlier tick.
		cb.setChecked(contactPerson.isChoosed());

	}
}
