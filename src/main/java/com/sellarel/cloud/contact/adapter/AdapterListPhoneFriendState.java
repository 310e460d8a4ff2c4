/*
 * Shows phone contacts in an expandable list, grouped under the keys of sortUtil's hash list.
 * setList copies the given contacts, loads them into that hash list, sorts the group keys and then
 * each group's members, and then redraws. Every group and child getter reads straight from the
 * hash list by index, so group order is the sorted key order. notifyDataSetChanged also tells an
 * optional observer whether the copied list is empty, so the host can react to an empty result.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.cloud.contact.sort.AssortPinyinList;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN;
import com.sellarel.cloud.contact.sort.LanguageComparator_CN_STRING;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.cloud.contact.viewholder.ViewHolderListPhoneFriendState;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机好友适配器
 */
public class AdapterListPhoneFriendState extends BaseExpandableListAdapter
{
	/**
	 * Holds the grouped data that every getter reads; getAssort returns this same instance, so
	 * outside code sees the live groups.
	 */
	private AssortPinyinList						sortUtil			= new AssortPinyinList();
	private LanguageComparator_CN					cnKeyComparator		= new LanguageComparator_CN();
	private LanguageComparator_CN_STRING			cnComparatorString	= new LanguageComparator_CN_STRING();
	protected Context								context;
	/**
	 * Copy of the last list passed to setList; it feeds the hash list and decides the empty flag
	 * sent to the observer.
	 */
	private List<PhoneContact>						contactPersonList	= new ArrayList<PhoneContact>();

	private OnDataObserverExpandListView			mOnDataObserverExpandListView;

	public AdapterListPhoneFriendState(Context context)
	{
		this.context = context;
	}

	public void setList(List<PhoneContact> mData)
	{
		// Sorting finishes before the notification, so the list never reads half-regrouped data.
		sortAllContacts(mData);
		notifyDataSetChanged();
	}

	private void sortAllContacts(List<PhoneContact> originalList)
	{
		// Both containers are cleared first, which makes setList a full replacement; without this,
		// contacts from an earlier call would stay and appear twice.
		contactPersonList.clear();
		sortUtil.getHashList().clear();

		contactPersonList.addAll(originalList);

		for (PhoneContact con : contactPersonList)
		{
			sortUtil.getHashList().add(con);
		}
		// Keys are sorted before the groups, so group index i refers to the i-th key in
		// cnComparatorString order.
		sortUtil.getHashList().sortKeyComparator(cnComparatorString);

		final int size = sortUtil.getHashList().size();
		for (int i = 0; i < size; i++)
		{
			// Each group's value list is sorted in place with cnKeyComparator, so child positions
			// follow that order inside each group.
			Collections.sort(sortUtil.getHashList().getValueListIndex(i), cnKeyComparator);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return sortUtil.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView == null)
		{
			view = inflateView();
		}
		else
		{
			view = convertView;
		}
		fillView(view, getChild(groupPosition, childPosition));
		return view;
	}

	private View inflateView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_state, null);
		view.setTag(new ViewHolderListPhoneFriendState(view));
		return view;
	}

	private void fillView(View view, Object object)
	{
		// The cast depends on inflateView having set this tag, so a recycled view must come from
		// this adapter's child layout.
		ViewHolderListPhoneFriendState holder = (ViewHolderListPhoneFriendState) view.getTag();
		holder.fillFromItem(object);
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// The child count is the size of that group's value list in the hash list.
		return sortUtil.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return sortUtil.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return sortUtil.getHashList().size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Each group view build is timed and the elapsed milliseconds are written to the debug
		// log.
		long startTime = System.currentTimeMillis();
		View view;
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
			view.setTag(new ViewHolderClassifyFriend(view));
			// Only newly inflated headers get this setting; recycled ones already have it.
			view.setClickable(true);
		}
		else
		{
			view = convertView;
		}

		// The header shows the group's key string, taken at the same index used by getGroup.
		String keyValue = sortUtil.getHashList().getKeyIndex(groupPosition);
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		holder.fillFromItem(keyValue);

		long endTime = System.currentTimeMillis();
		Log.d(getClass().getSimpleName(), "getGroupView:" + (endTime - startTime));
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		// Positions are used as ids and shift whenever setList regroups the data, so the ids are
		// not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public AssortPinyinList getAssort()
	{
		return sortUtil;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Runs after the base notification, passing true when the copied contact list is null or
		// has no entries.
		if (mOnDataObserverExpandListView != null)
			mOnDataObserverExpandListView.update(contactPersonList == null || contactPersonList.size() <= 0);
	}

	/**
	 * 监听ExpandListView的Item更新
	 * 
	 * @param mOnDataObserverExpandListView
	 */
	public void setOnDataObserverExpandListView(OnDataObserverExpandListView mOnDataObserverExpandListView)
	{
		// Passing null stops the empty-state callbacks.
		this.mOnDataObserverExpandListView = mOnDataObserverExpandListView;

	}

	/**
	 * 监听ExpandListView的Item更新
	 */
	public interface OnDataObserverExpandListView
	{
		/**
		 * isEmpty is true when the last list given to setList had no contacts.
		 */
		public void update(boolean isEmpty);
	}

}
