/*
 * Lists each distinct tag found on the contacts of a ContactCache, one row per tag, with the
 * number of contacts that carry it. setCache, and update when an observed Observable fires,
 * rebuild tagList from a fresh cache snapshot. Tags are added in the order they are first seen and
 * repeats are skipped. Each row's text is built from the tag_personal string with the tag name and
 * count.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AdapterListTags extends BaseAdapter implements Observer
{
	private Context context;
	private ContactCache cache;
	private List<TagManagerObject> tagList = new ArrayList<TagManagerObject>();

	@Override
	public void update(Observable observable, Object data)
	{
		// Re-reads the stored cache, so setCache must have been called first or filterContact
		// dereferences a null cache.
		setCache(cache);
	}

	public AdapterListTags(Context context)
	{
		this.context = context;
	}

	public void setCache(ContactCache cache)
	{
		this.cache = cache;
		filterContact();
		notifyDataSetChanged();
	}

	private void filterContact()
	{
		// Cleared so each rebuild starts from nothing and deleted tags disappear.
		tagList.clear();
		List<ContactPerson> list = cache.snapshot();

		for (ContactPerson per : list)
		{
			List<String> temp = per.getTagsList();
			// Persons whose tag list is null or empty add nothing.
			if (null != temp && temp.size() != 0)
			{
				for (String tag : temp)
				{
					// Duplicates are found by exact name match in a linear scan. For example,
					// persons tagged [a, b] and [b, c] give rows a, b, c in that order.
					if (isTagExistInList(tag))
						continue;
					// The count is the size of whatever cache.filterTagCollect returns for the
					// tag, or 0 when it returns null.
					tagList.add(new TagManagerObject(tag, null == cache.filterTagCollect(tag) ? 0 : cache.filterTagCollect(tag).size()));
				}
			}
		}
	}

	private boolean isTagExistInList(String tag)
	{
		for (TagManagerObject tmo : tagList)
		{
			if (tmo.getTagName().equals(tag))
				return true;
		}
		return false;
	}

	@Override
	public int getCount()
	{
		return tagList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			v = LayoutInflater.from(context).inflate(R.layout.list_item_tag, null);
		}
		// Recycled rows are reused and their text is always overwritten, so no old tag text
		// remains.
		TextView tv_tag = (TextView) v.findViewById(R.id.tv_tag);
		TagManagerObject tmo = (TagManagerObject) getItem(position);
		tv_tag.setText(tmo.getTagDisplay());
		return v;

	}

	/**
	 * A tag name paired with its contact count; two objects are equal when their names are equal,
	 * whatever the counts.
	 */
	protected class TagManagerObject
	{
		private String tagName;
		private int contactPersonCount;

		protected TagManagerObject(String tagName, int contactPersonCount)
		{
			this.tagName = tagName;
			this.contactPersonCount = contactPersonCount;
		}

		public String getTagName()
		{
			return tagName;
		}

		public void setTagName(String tagName)
		{
			this.tagName = tagName;
		}

		public int getContactPersonCount()
		{
			return contactPersonCount;
		}

		public void setContactPersonCount(int contactPersonCount)
		{
			this.contactPersonCount = contactPersonCount;
		}

		@Override
		public String toString()
		{
			return tagName;
		}

		/**
		 * 按tag_personal格式显示标签名与人数
		 */
		protected String getTagDisplay()
		{
			// The format string receives the name first and the count second.
			return String.format(context.getString(R.string.tag_personal), tagName, contactPersonCount);
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof TagManagerObject)
			{
				TagManagerObject objectTagName = (TagManagerObject) o;
				String otherName = objectTagName.getTagName();
				// TextUtils.equals treats two null names as equal.
				return TextUtils.equals(otherName, this.getTagName());
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// Null or empty names hash to 0. Otherwise the hash depends only on the name's byte
			// length in the platform default charset: because + binds tighter than <<, it is len
			// << (len + 3). For example, a 2-byte name gives 2 << 5 = 64. Equal names have equal
			// byte lengths, so the hash stays consistent with equals.
			int result = 0;
			if (!TextUtils.isEmpty(this.getTagName()))
			{
				int queryByteLen = this.getTagName().getBytes().length;
				result = queryByteLen << queryByteLen + 3;
			}
			return result;
		}
	}
}
