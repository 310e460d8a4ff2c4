/*
 * Fills a plain contact row. The avatar URL is loaded through Glide and cropped to a circle, the
 * name and description are set, and tapping the row opens the friend detail screen for that
 * person. The root view and its context are kept from the constructor because fillFromItem needs
 * them for loading and navigation.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.GlideCircleTransform;

public class ViewHolderListFriend extends BaseViewHolder {

    /**
     * UI
     */
    private ImageView rivAvatar;
    private TextView tvName;
    private TextView tvMessage;
	private View rootView;
	Context context;
    public ViewHolderListFriend(View rootView) {
        super(rootView);
		this.rootView=rootView;
		context=rootView.getContext();
    }

    @Override
    public void init(View rootView) {
        rivAvatar = (ImageView) rootView.findViewById(R.id.riv_headport);
        tvName = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_name);
        tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);

        // Declared final so the click listener below can capture it.
        final ContactPerson person = (ContactPerson) item;
		String url = person.getDisplayHeadPortraits();
		Glide.with(context).load(url).transform(new GlideCircleTransform(context)).into(rivAvatar);
        tvName.setText(person.getDisplayName());
        tvMessage.setText(person.getDiscriptionMessage());

		// Replaced on each fill, so a reused row opens the person it currently shows.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityViewFriendDetail.callMe(context, person);
			}
		});
    }

}
