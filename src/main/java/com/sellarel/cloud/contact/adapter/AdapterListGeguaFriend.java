/*
 * Shows, as a flat list, the contacts in the cache whose allow-gauge flag is set. setCache stores
 * the cache, filters and sorts the snapshot into allowgaugeList, then refreshes the view. update,
 * called by an Observable, repeats this with the stored cache, so setCache must come first.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.cloud.contact.viewholder.ViewHolderListGeguaFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 展示允许测量的好友列表的Adapter
 */

@Deprecated
public class AdapterListGeguaFriend extends BaseAdapter implements Observer {

    /**
     * Cleared and refilled on every filter, so it only ever holds the contacts from the latest
     * snapshot.
     */
    private List<ContactPerson> allowgaugeList = new ArrayList<ContactPerson>();

    private ContactCache cache;
    private Context context;

    public AdapterListGeguaFriend(Context context) {
        this.context = context;
    }

    public void setCache(ContactCache cache) {
        this.cache = cache;
        filterContact();
        notifyDataSetChanged();
    }

    private void filterContact() {
        // Cleared first so a repeated filter does not keep contacts from an earlier snapshot.
        allowgaugeList.clear();

        for (ContactPerson mContactPerson : cache.snapshot()) {
            // Only contacts whose getAllowgaugeFM is true are kept.
            if (mContactPerson.getAllowgaugeFM()) {
                allowgaugeList.add(mContactPerson);
            }
        }

        ContactPersonComparator comparator = new ContactPersonComparator();
        // Sorted with ContactPersonComparator after filtering, so list positions follow that
        // order.
        Collections.sort(allowgaugeList, comparator);

    }

    @Override
    public int getCount() {
        return allowgaugeList.size();
    }

    @Override
    public Object getItem(int position) {
        return allowgaugeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is refiltered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflateView();
        }

        fillView(convertView, getItem(position));
        return convertView;
    }

    private View inflateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_allowgauge, null);
        view.setTag(new ViewHolderListGeguaFriend(view));
        return view;
    }

    private void fillView(View view, final Object params) {
        ViewHolderListGeguaFriend def = (ViewHolderListGeguaFriend) view.getTag();
        def.fillFromItem(params);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Refilters from the stored cache, which is null until setCache has been called.
        setCache(this.cache);
    }

}
