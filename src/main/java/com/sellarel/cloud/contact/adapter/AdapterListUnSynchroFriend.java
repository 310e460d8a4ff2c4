/*
 * Shows the ContactCache persons whose state flag is 1, in an order fixed on the first load. The
 * first filter picks the flagged persons, sorts them with ContactPersonComparator and records
 * their ids in memoryLocalId. Later refreshes through setCache or update look those ids up in a
 * fresh snapshot instead, so rows keep their first order and stay listed even after their flag
 * changes. getNeedSyncContactPersons narrows the shown rows back to those still flagged.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.cloud.contact.viewholder.ViewHolderListUnSynchroFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 未同步好友列表
 */
public class AdapterListUnSynchroFriend extends BaseAdapter implements Observer
{

	private Context context;
	private List<ContactPerson> list = new ArrayList<ContactPerson>();
	/**
	 * Filled once by recordMemoryId and never cleared here, so the set and order of rows stay
	 * fixed for the adapter's lifetime.
	 */
	private List<Integer> memoryLocalId = new ArrayList<Integer>();
	private ContactCache cache;

	public AdapterListUnSynchroFriend(Context context)
	{
		this.context = context;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Re-reads the stored cache; setCache must have been called first.
		setCache(cache);
	}

	public void setCache(ContactCache cache)
	{
		this.cache = cache;
		filterContact();
		notifyDataSetChanged();
	}

	private void recordMemoryId(List<ContactPerson> list)
	{
		for (ContactPerson per : list)
		{
			memoryLocalId.add(per.getId());
		}
	}

	private void filterContact()
	{
		list.clear();
		// An empty id list marks the first load; if that load found no flagged persons, the
		// selection runs again on the next refresh.
		if (memoryLocalId.size() == 0)
		{
			List<ContactPerson> unfilteredList = cache.snapshot();
			for (ContactPerson per : unfilteredList)
			{
				if (per.getStateFlag() == 1)
					list.add(per);
			}
			ContactPersonComparator comparator = new ContactPersonComparator();
			Collections.sort(list, comparator);
			recordMemoryId(list);
		}
		else
		{
			// 按首次记录的顺序取出好友
			for (int localId : memoryLocalId)
			{
				// For each recorded id a fresh snapshot is scanned; a person whose id is gone from
				// the cache is simply left out.
				for (ContactPerson per : cache.snapshot())
				{
					if (per.getId() == localId)
						list.add(per);
				}
			}
		}

	}

	/**
	 * 获得所有未同步的好友
	 */
	public List<ContactPerson> getNeedSyncContactPersons()
	{
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		for (ContactPerson per : this.list)
		{
			// The flag is checked again because rows kept from an earlier filter may no longer be
			// 1.
			if (per.getStateFlag() == 1)
			{
				list.add(per);
			}
		}
		return list;
	}

	@Override
	public int getCount()
	{
		return list.size();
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
		View view;
		if (convertView == null)
		{
			view = inflateView();
		}
		else
		{
			view = convertView;
		}
		fillView(view, getItem(position));
		return view;
	}

	private View inflateView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_unsynchro, null);
		view.setTag(new ViewHolderListUnSynchroFriend(view));
		return view;
	}

	private void fillView(View view, Object object)
	{
		// The holder comes from the tag set in inflateView.
		ViewHolderListUnSynchroFriend holder = (ViewHolderListUnSynchroFriend) view.getTag();
		holder.fillFromItem(object);
	}

}
