/*
 * Binds one cell of the tag-member grid. Items tagged "addFake" or "delFake" are placeholder add
 * and delete cells with fixed images and no name; other items show avatar and display name, or
 * their id in developer mode. The adapter's state then controls the delete icon and the
 * placeholders: INIT hides the icon, DEL shows it and hides both placeholders. Only the adapter
 * overload of fillFromItem is implemented, and that adapter must be an AdapterModifyTagWidget.
 */
package com.sellarel.cloud.contact.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.FragmentModifyTagWidget;
import com.sellarel.cloud.contact.adapter.AdapterModifyTagWidget;
import com.sellarel.framework.Config;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

/**
 * 
 * <p>
 * #根据状态变量控制移除按钮及View的显示
 * <p>
 * #若重新加载View数据，需要根据状态变量改变View的数据
 * 
 * @see com.sellarel.cloud.contact.adapter.AdapterModifyTagWidget
 * 
 */
public class ViewHolderModifyTagWidget extends BaseViewHolder {

	private RoundedImageView ivAvatar;
	private TextView tvName;
	private ImageView ivDel;

	private View rootView;

	public ViewHolderModifyTagWidget(View view) {
		super(view);
		rootView = view;
	}

	@Override
	public void init(View view) {
		tvName = (TextView) view.findViewById(R.id.tv_name_member);
		ivAvatar = (RoundedImageView) view.findViewById(R.id.iv_icon_member);
		ivDel = (ImageView) view.findViewById(R.id.iv_del_member);
	}

	@Override
	public void fillFromItem(Object item, BaseAdapter adapter) {
		final ContactPerson person = (ContactPerson) item;
		AdapterModifyTagWidget adapterModifyTagWidget = (AdapterModifyTagWidget) adapter;
		// TextUtils.equals accepts a null tag, so real members with no tag reach the last branch.
		if (TextUtils.equals(person.getTag(), "addFake")) {
			ivAvatar.setImageResource(R.drawable.selector_contact_tag_add_item);
			// The name is cleared so a recycled cell does not keep the previous member's name.
			tvName.setText(null);
		} else if (TextUtils.equals(person.getTag(), "delFake")) {
			ivAvatar.setImageResource(R.drawable.selector_contact_tag_delete_item);
			tvName.setText(null);
		} else {
			CloudImageLoader.getInstance().displayImage(person.getDisplayHeadPortraits(), ivAvatar);
			if (Config.isDeveloperMode) {
				tvName.setText("(id=" + person.getId() + ")");
			} else {
				tvName.setText(person.getDisplayName());
			}
		}

		// 加载数据不会改变状态
		if (adapterModifyTagWidget.getState() == FragmentModifyTagWidget.ContactManageState.INIT) {
			// INVISIBLE keeps the icon's space, so the cell size does not change between modes.
			ivDel.setVisibility(View.INVISIBLE);
			// The root is made visible again because a recycled cell may have been hidden as a
			// placeholder in DEL mode.
			rootView.setVisibility(View.VISIBLE);
		} else if (adapterModifyTagWidget.getState() == FragmentModifyTagWidget.ContactManageState.DEL) {
			ivDel.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			if (TextUtils.equals(person.getTag(), "addFake")) {
				ivAvatar.setImageResource(R.drawable.selector_contact_tag_add_item);
				// INVISIBLE rather than GONE keeps the placeholder's grid slot, so other cells do
				// not shift. States other than INIT and DEL leave visibility as it was.
				rootView.setVisibility(View.INVISIBLE);
			}
			if (TextUtils.equals(person.getTag(), "delFake")) {
				ivAvatar.setImageResource(R.drawable.selector_contact_tag_delete_item);
				rootView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
