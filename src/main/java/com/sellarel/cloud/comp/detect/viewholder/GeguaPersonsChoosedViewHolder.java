/*
 * Binds one contact row, showing the avatar, the name and a description message. init finds the
 * three views in the row layout. fillFromItem loads the avatar through CloudImageLoader. It shows
 * the "me" string when the contact's ContactPersonID matches the signed-in account id and the
 * display name otherwise.
 */
package com.sellarel.cloud.comp.detect.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

public class GeguaPersonsChoosedViewHolder extends BaseViewHolder {

	private RoundedImageView rivAvatar;
	private TextView tvName;
	private TextView tvMessage;

	public GeguaPersonsChoosedViewHolder(View convertView) {
		super(convertView);
	}

	@Override
	public void init(View convertView) {
		rivAvatar = (RoundedImageView) convertView.findViewById(R.id.head);
		// This id is resolved through com.sellarel.subscribe.R, so the inflated layout must contain
		// that id.
		tvName = (TextView) convertView.findViewById(com.sellarel.subscribe.R.id.tv_name);
		tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		ContactPerson person = (ContactPerson) item;
		CloudImageLoader.getInstance().displayImage(person.getDisplayHeadPortraits(), rivAvatar);
		// 判断是否为自己
		int id = AccountProxy.getInstance().getCurrentAccount().getId();
		// The null check comes first because the ID is unboxed for the comparison with id. The
		// adapter's synthetic self entry always matches here.
		if (person.getContactPersonID() != null && person.getContactPersonID() == id)
			tvName.setText(R.string.me);
		else
			tvName.setText(person.getDisplayName());

		tvMessage.setText(person.getDiscriptionMessage());
	}
}
