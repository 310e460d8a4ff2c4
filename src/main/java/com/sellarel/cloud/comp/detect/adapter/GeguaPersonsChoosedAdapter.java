/*
 * Lists the contacts who may be measured, with the signed-in account first as a synthetic contact.
 * The list stays empty until setCache is called. setCache keeps the cache snapshot's persons whose
 * allowgaugeFM flag is true, sorts them with ContactPersonComparator, puts the self entry at index
 * 0 and notifies the list view. Each row view carries a GeguaPersonsChoosedViewHolder in its tag,
 * and recycled views reuse that holder.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.comp.detect.viewholder.GeguaPersonsChoosedViewHolder;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeguaPersonsChoosedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount is 0 before setCache runs.
	 */
	private List<ContactPerson> allowgaugeList = new ArrayList<ContactPerson>();
	private ContactCache cache;

	public GeguaPersonsChoosedAdapter(Context context) {
		this.context = context;
	}

	public void setCache(ContactCache cache) {
		this.cache = cache;
		filterContact();
		notifyDataSetChanged();
	}

	private void filterContact() {
		// The list is rebuilt from scratch, so calling setCache twice does not duplicate rows or
		// the self entry.
		allowgaugeList.clear();
		for (ContactPerson person : cache.snapshot()) {
			// A null flag counts as false, so that person is left out.
			if (Boolean.valueOf(person.getAllowgaugeFM() != null && person.getAllowgaugeFM()))
				allowgaugeList.add(person);
		}
		ContactPersonComparator comparator = new ContactPersonComparator();
		Collections.sort(allowgaugeList, comparator);
		// Inserted after sorting, so the comparator never moves the self entry away from index 0.
		allowgaugeList.add(0, initFakeContactPerson());
	}

	/**
	 * Copies the current account's profile into a new ContactPerson. Its id is 0, so getItemId
	 * returns 0 for the first row. Its ContactPersonID is the account id, which the view holder
	 * compares to show that row as "me".
	 */
	private ContactPerson initFakeContactPerson() {
		Account fakeAccount = AccountProxy.getInstance().getCurrentAccount();
		ContactPerson mSelfContactPerson = new ContactPerson();
		mSelfContactPerson.setId(0);
		mSelfContactPerson.setContactPersonID(fakeAccount.getId());
		mSelfContactPerson.setStateFlag(2);
		mSelfContactPerson.setBelongAccount(fakeAccount);
		mSelfContactPerson.setNickname(fakeAccount.getNickname());
		mSelfContactPerson.setHeadPortraits(fakeAccount.getHeadPortRait());
		mSelfContactPerson.setPhone(fakeAccount.getPhone());
		mSelfContactPerson.setEmail(fakeAccount.getEmail());
		mSelfContactPerson.setGender(fakeAccount.isMale());
		// Birthday is set only when present and is formatted as yyyy-MM-dd text.
		if (fakeAccount.getBirthday() != null)
			mSelfContactPerson.setBirthday(
					DateFormat.format("yyyy-MM-dd", fakeAccount.getBirthday()).toString());
		mSelfContactPerson.setAthleteType(fakeAccount.getAthleteType());
		// Height is stored as a string built by concatenation, for example a tall value of 170
		// becomes "170".
		mSelfContactPerson.setHeight(fakeAccount.getTall() + "");
		return mSelfContactPerson;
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
		return allowgaugeList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflateView();
		fillView(convertView, getItem(position));
		return convertView;
	}

	private View inflateView() {
		View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_item_personnel_being_measured, null);
		itemView.setTag(new GeguaPersonsChoosedViewHolder(itemView));
		return itemView;
	}

	private void fillView(View convertView, Object item) {
		// The cast relies on the tag set in inflateView, which holds for any view this adapter
		// inflated.
		GeguaPersonsChoosedViewHolder holder = (GeguaPersonsChoosedViewHolder) convertView.getTag();
		holder.fillFromItem(item);
	}

}
