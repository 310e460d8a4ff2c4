/*
 * Lists contacts with an avatar, a name and a phone number or email, and forwards taps to a host
 * listener: a click asks to edit and a long click asks to delete. refresh stores the caller's list
 * reference and redraws. Each row's holder rebinds its listeners on every fill, so the listeners
 * act on the person the recycled row currently shows. update is empty, so observer notifications
 * do not refresh this adapter.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 完善好友信息
 */
public class AdapterPerfectFriendProfile extends BaseAdapter implements Observer
{
	private List<ContactPerson> list;
	private Context context;
	/**
	 * Package-private so the inner holder can read it; while it is null, taps are ignored.
	 */
	OnOptimizedContactListener mOnOptimizedContactListener;

	public AdapterPerfectFriendProfile(Context context)
	{
		this.context = context;
	}

	public void refresh(List<ContactPerson> list)
	{
		// Keeps the caller's reference, so the caller's later changes show on the next notify.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so getItem is not reached before refresh.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			// Recycled views are reused; their holder is kept in the view's tag.
			view = inflaterView();
		}
		fillIView(view, getItem(position));
		return view;
	}

	private View inflaterView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_add_contact, null);
		view.setTag(new ContactOptimizedViewHolder(view));
		return view;
	}

	private void fillIView(View view, Object object)
	{
		ContactOptimizedViewHolder holder = (ContactOptimizedViewHolder) view.getTag();
		holder.fillFromItem(object);
	}

	@Override
	public void update(Observable observable, Object data)
	{
	}

	protected class ContactOptimizedViewHolder extends BaseViewHolder
	{

		// 容器视图
		private View		containerView;
		// 好友名字
		private TextView	tvName;
		// 好友电话
		private TextView	tvPhone;
		// 头像
		private RoundedImageView rivAvatar;

		public ContactOptimizedViewHolder(View view)
		{
			super(view);
		}

		@Override
		public void init(View view)
		{
			this.containerView = view;
			// This id comes from the com.sellarel.subscribe R class, unlike the others, so the
			// inflated layout must contain a view with it.
			this.tvName = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
			this.tvPhone = (TextView) view.findViewById(R.id.tv_phone);
			this.rivAvatar = (RoundedImageView) view.findViewById(R.id.tv_group_member_icon);
		}

		@Override
		public void fillFromItem(Object o)
		{
			super.fillFromItem(o);
			final ContactPerson per = (ContactPerson) o;
			// A null or empty image address falls back to a built-in drawable; setting it also
			// replaces an image left from an earlier person in a recycled row.
			if (!TextUtils.isEmpty(per.getHeadPortraits()))
			{
				CloudImageLoader.getInstance().displayImage(per.getHeadPortraits(), rivAvatar);
			}
			else
			{
				rivAvatar.setImageResource(com.sellarel.widget.R.drawable.avatar_unsynchroed);
			}

			tvName.setText(per.getDisplayName());
			// The phone number is preferred; the email is shown only when the phone number is
			// empty.
			if (TextUtils.isEmpty(per.getPhone()))
			{
				tvPhone.setText(per.getEmail());
			}
			else
			{
				tvPhone.setText(per.getPhone());
			}

			// New listeners replace the earlier ones on each fill, and they capture the final per,
			// so a recycled row always reports the person it now shows.
			containerView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					if (mOnOptimizedContactListener != null)
					{
						mOnOptimizedContactListener.onDelete(per);
					}
					// Returning true consumes the long press, so a normal click is not also
					// delivered for it.
					return true;
				}
			});

			containerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mOnOptimizedContactListener != null)
					{
						mOnOptimizedContactListener.onEdit(per);
					}
				}
			});
		}
	}

	/**
	 * 用来监听Item的点击事件：
	 * 
	 * 如果<b>长按</b>为选定的Contact,触发该接口的#onDelete(ContactPerson
	 * person)使宿主中可以删除该好友 <br>
	 * 如果<b>点击</b>该Contact,触发了接口的onEdit(ContactPerson per),来编辑该好友信息
	 */
	public interface OnOptimizedContactListener
	{
		/**
		 * <b>长按</b>该Item，使用该接口删除Contact
		 * 
		 * @param person
		 *            目标联系人
		 */
		void onDelete(ContactPerson person);

		/**
		 * <b>点击</b>该Item，使用该接口编辑Contact
		 * 
		 * @param person
		 *            目标联系人
		 */
		void onEdit(ContactPerson person);
	}

	/**
	 * 设置Item长按与点击的监听
	 * 
	 * @see OnOptimizedContactListener
	 */
	public void setOnOptimizedContactListener(OnOptimizedContactListener listener)
	{
		// Passing null turns off both callbacks.
		this.mOnOptimizedContactListener = listener;
	}
}
