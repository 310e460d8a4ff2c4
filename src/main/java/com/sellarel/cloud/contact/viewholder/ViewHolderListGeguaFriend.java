/*
 * Binds one ContactPerson to a list row: it shows the name, description message and avatar, and
 * sets two click targets. The button opens CentreDetectionActivity and a tap anywhere else on the
 * row opens ActivityViewFriendDetail, both for the bound person. The Context comes from the row
 * view in the constructor and is shared by both listeners.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

public class ViewHolderListGeguaFriend extends BaseViewHolder {
	private RoundedImageView rivAvatar;
	private TextView tvName;
	private Button btnGegua;
	private TextView tvMessage;
	private View rootView;
    Context context;

	public ViewHolderListGeguaFriend(View view) {
		super(view);
		rootView = view;
        // Context is read once from the row view, so the activities are started from whatever
        // context inflated the row.
        context= rootView.getContext();
	}

	@Override
	public void init(View view) {
		rivAvatar = (RoundedImageView) view.findViewById(R.id.head);
		tvName = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		btnGegua = (Button) view.findViewById(R.id.btn_gegua);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);

	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

        // The item must be a ContactPerson; any other type throws ClassCastException here.
        final ContactPerson person = (ContactPerson) item;
        
        tvName.setText(person.getDisplayName());
        tvMessage.setText(person.getDiscriptionMessage());
        
        CloudImageLoader.getInstance().displayImage(person.getDisplayHeadPortraits(), rivAvatar);
        
        
		// Listeners are replaced on every fill, and each captures the final person, so a recycled
		// row always launches with the person it currently shows.
		btnGegua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CentreDetectionActivity.callMe(context, person);
			}
		});
		
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityViewFriendDetail.callMe(context, person);
			}
		});
	}

}
