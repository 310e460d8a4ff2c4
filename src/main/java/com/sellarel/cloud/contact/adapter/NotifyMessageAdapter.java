/*
 * Shows the entries of a NotifyMessageCache, one row per item, reading the count and the items
 * straight from the cache on every call. setCache, refresh and the Observer update all just
 * redraw; the adapter keeps no copy of the data.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.cache.NotifyMessageCache;
import com.sellarel.cloud.contact.viewholder.NotifyMessageViewHolder;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;
import java.util.Observer;

public class NotifyMessageAdapter extends BaseAdapter implements Observer
{

	private Context context;
	private NotifyMessageCache cache;

	public NotifyMessageAdapter(Context context)
	{
		this.context = context;
	}

	public void setCache(NotifyMessageCache cache)
	{
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own new holder.
		View view = inflateView();
		fillView(view, getItem(position));
		return view;
	}

	private View inflateView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
		view.setTag(new NotifyMessageViewHolder(view));
		return view;
	}

	private void fillView(View view, Object object)
	{
		NotifyMessageViewHolder holder = (NotifyMessageViewHolder) view.getTag();
		holder.fillFromItem(object);
	}

	public void refresh()
	{
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reports 0 until a cache is set.
		return (cache == null) ? 0 : cache.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Needs a cache to be set; the cast only widens the type.
		return (Object) cache.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Redrawing makes the rows read the cache again.
		notifyDataSetChanged();
	}

}
