/*
 * Shows a section header label for a contact list. A few reserved sort keys map to readable
 * titles, and any other key is shown unchanged.
 */
package com.sellarel.cloud.contact.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.kidney.R;

/**
 * 给联系人专用的，主要显示对应的分拣条头
 * 
 */
public class ViewHolderClassifyFriend extends BaseViewHolder {

	/**
	 * UI
	 */
	private TextView tvName;

	/**
	 * Data
	 */
	public final static String TAG_DESCRIPTION_SPECIFICAL = "#";

	/**
	 * Both localized labels are fetched once, when the class is first initialized.
	 */
	public final static String TAG_DESCRIPTION_CARE = CloudApplication.convertString(R.string.contact_special_interest);

	public final static String TAG_DESCRIPTION_UNSYNCHROED = CloudApplication.convertString(R.string.contact_unsynchronized);

	public ViewHolderClassifyFriend(View rootView) {
		super(rootView);
	}

	@Override
	public void init(View rootView) {
		tvName = (TextView) rootView.findViewById(R.id.name);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		// The item must be a String; a null tag matches none of the keys and falls to the last
		// branch.
		String tag = (String) item;
		// For example "!" shows the special-interest label, a single backslash shows the
		// unsynchronized label, "[" shows "#", and "A" shows "A".
		if (TextUtils.equals(tag, "!")) {
			tvName.setText(TAG_DESCRIPTION_CARE);
		} else if (TextUtils.equals(tag, "\\")) {
			tvName.setText(TAG_DESCRIPTION_UNSYNCHROED);
		} else if (TextUtils.equals(tag, "[")) {
			tvName.setText(TAG_DESCRIPTION_SPECIFICAL);
		} else {
			tvName.setText(tag);
		}

	}

}
