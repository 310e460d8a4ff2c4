/*
 * Backs a grid of contacts for one tag edit. add holds the current members followed by two
 * placeholder persons tagged TAG_ADD and TAG_DEL, and del collects the members taken out.
 * setContent must run before remove, setState or getDelLog, because they use those lists. setState
 * removes the placeholders when entering DEL and puts them back when returning from DEL to INIT,
 * so the action cells appear only outside delete mode. The getAddLog variants return the real
 * members by leaving out the placeholder count at the end.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.FragmentModifyTagWidget.ContactManageState;
import com.sellarel.cloud.contact.viewholder.ViewHolderModifyTagWidget;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 管理联系人中的，某人修改标签的界面控件
 */

public class AdapterModifyTagWidget extends BaseAdapter implements Observer {
	private Context context;
	/**
	 * This is the list passed to setContent itself, so the placeholders added later also appear in
	 * the caller's list.
	 */
	private List<ContactPerson> add;
	private List<ContactPerson> del;
	private List<ContactPerson> fakes;

	private ContactManageState state;

	/**
	 * Equals the number of placeholders created by obtainFakePerson.
	 */
	private final int FAKE_NUM = 2;

	public AdapterModifyTagWidget(Context context) {
		this.context = context;
		state = ContactManageState.INIT;
	}
	
	/**
	 * The two placeholders are created once and reused, so setState removes exactly the instances
	 * it added earlier.
	 */
	private List<ContactPerson> obtainFakePerson(){
		if (null == fakes)
		{
			fakes = new ArrayList<ContactPerson>();
			ContactPerson add_fake = new ContactPerson();
			add_fake.setTag(TAG_ADD);
			fakes.add(add_fake);
			ContactPerson del_fake = new ContactPerson();
			del_fake.setTag(TAG_DEL);
			fakes.add(del_fake);
		}
		return fakes;
	}

	/**
	 * Moves the person from add to del; it is added to del even if it was not in add.
	 */
	public void remove(ContactPerson per) {
		add.remove(per);
		del.add(per);
		notifyDataSetChanged();
	}

	public List<ContactPerson> getAddLog() {
		List<ContactPerson> addModified = new ArrayList<ContactPerson>();
		// Assumes the placeholders are present and sit at the end. For example, 3 members plus 2
		// placeholders give size 5, and the first 3 items are returned.
		for (int i = 0; i < ((null == add) ? (0) : (add.size() - FAKE_NUM)); i++) {
			addModified.add(add.get(i));
		}
		return addModified;
	}

	/**
	 * 由于在删除模式下，没有多余的fakeperson参与计算
	 */
	public List<ContactPerson> getAddLog(ContactManageState state) {
		List<ContactPerson> addModified = new ArrayList<ContactPerson>();
		// In DEL mode the placeholders are gone, so the whole list counts. For example, with 3
		// members the count is 3 in DEL mode and 5 - 2 = 3 otherwise.
		int count = (null == add) ? (0) : ((state == ContactManageState.DEL) ? (add.size()) : (add.size() - FAKE_NUM));
		for (int i = 0; i < count; i++) {
			addModified.add(add.get(i));
		}
		return addModified;
	}

	public List<ContactPerson> getDelLog() {
		// Returns the live list, not a copy.
		return del;
	}

	public void setContent(List<ContactPerson> add, List<ContactPerson> del) {
		this.add = add;
		this.del = del;
		if (null == this.add)
			this.add = new ArrayList<ContactPerson>();
		// Placeholders are appended after the members, which is what the getAddLog trimming relies
		// on.
		this.add.addAll(obtainFakePerson());
		if (null == this.del)
			this.del = new ArrayList<ContactPerson>();
		notifyDataSetChanged();
	}

	public ContactManageState getState() {
		return state;
	}

	public void setState(ContactManageState state) {
		ContactManageState lastState = this.state;
		// A repeated call with the same state does nothing, so the placeholders are never added
		// twice this way.
		if (lastState != state) {
			this.state = state;
			
			if (this.state == ContactManageState.DEL) {
				this.add.removeAll(obtainFakePerson());
			} else if (lastState == ContactManageState.DEL
					&& this.state == ContactManageState.INIT) {
				this.add.addAll(obtainFakePerson());
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return add != null ? add.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return add != null ? add.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflateView();
		} else {
			view = inflateView();
		}
		fillView(view, getItem(position));
		return view;
	}

	private View inflateView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.gridview_item_contact, null);
		view.setTag(new ViewHolderModifyTagWidget(view));
		return view;
	}

	private void fillView(View view, Object object) {
		ViewHolderModifyTagWidget holder = (ViewHolderModifyTagWidget) view
				.getTag();
		// The holder receives this adapter together with the item.
		holder.fillFromItem(object, this);
	}

	public final static String TAG_ADD = "addFake";
	public final static String TAG_DEL = "delFake";

	@Override
	public void update(Observable observable, Object data) {
		// On notification, removes the person stored under "del_person" in TemporaryData from add.
		// Nothing happens if add is empty or nothing is stored, and unlike remove, the person is
		// not added to del.
		if (null != add && add.size() > 0) {
			ContactPerson delPer = (ContactPerson) TemporaryData
					.get("del_person");
			if (null != delPer) {
				add.remove(delPer);
				notifyDataSetChanged();
			}

		}
	}
}
