/*
 * Feeds a RecyclerView with profile rows. setContent keeps the caller's list by reference.
 * fillShow then removes null, fake and greeting entries from that list in place, and rebuilds the
 * shown rows: a greeting first when one is set, then each profile whose isShown check passes.
 * isShown and every view holder get the same listener, which looks a profile up by key in the
 * caller's list. Each row's showType picks its holder, and an EventProfile from the EventBus
 * refills the rows on the main thread.
 */
package com.sellarel.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.profile.R;
import com.sellarel.profile.base.EventProfile;
import com.sellarel.profile.base.FakeProfile;
import com.sellarel.profile.base.GreetingsProfile;
import com.sellarel.profile.base.Profile;
import com.sellarel.profile.base.ProfileRule;
import com.sellarel.profile.viewholder.AbsProfileViewHolder;
import com.sellarel.profile.viewholder.CheckBoxViewHolder;
import com.sellarel.profile.viewholder.DateViewHolder;
import com.sellarel.profile.viewholder.EnumViewHolder;
import com.sellarel.profile.viewholder.FakeViewHolder;
import com.sellarel.profile.viewholder.GreetingViewHolder;
import com.sellarel.profile.viewholder.MultiBoxViewHolder;
import com.sellarel.profile.viewholder.NumViewHolder;
import com.sellarel.profile.viewholder.NumberPickerViewHolder;
import com.sellarel.profile.viewholder.TextViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileAdapter extends
		RecyclerView.Adapter<AbsProfileViewHolder> {

	private Context context;
	/**
	 * Rows actually shown; fillShow clears and refills them, and they are indexed by adapter
	 * position in every bind and type lookup.
	 */
	private List<Profile> list = new ArrayList<>();
	/**
	 * Held by reference, so filterIllegal's removals change the caller's list.
	 */
	List<Profile> originList;
	private String des;// 开场问候语
	private String qaType;// 调查问卷的类型

	/**
	 * 根据key在原始数据中查找对应的Profile.
	 */
	private ProfileRule.ObtainProfileListener listener = new ProfileRule.ObtainProfileListener() {

		// Linear search returning the first profile whose key equals the given one, or null when
		// there is no list or no match.
		@Override
		public Profile obtain(String key) {

			if (originList != null) {
				for (int i = 0; i < originList.size(); i++) {
					if (originList.get(i) != null
							&& originList.get(i).getProfileKey().equals(key))
						return originList.get(i);
				}
			} else {
				return null;
			}
			return null;
		}
	};

	public ProfileAdapter(Context context) {
		super();
		this.context = context;
		// The adapter stays registered until unit is called.
		EventBus.getDefault().register(this);
	}

	/**
	 * 产生虚假的Profile.
	 */
	private Profile createFake() {
		return new FakeProfile();
	}

	/**
	 * 产生问候语的Profile.
	 */
	private Profile creatGreeting(String des) {
		return new GreetingsProfile(des);
	}

	/**
	 * 在事物发生变化，并且通知我主线程的时候，重新填充数据，展示数据.
	 */
	public void onEventMainThread(EventProfile event) {
		// Refilling reruns isShown for each profile, so rows can appear or vanish before the full
		// redraw.
		fillShow();
		notifyDataSetChanged();
	}

	public void setContent(List<Profile> originList) {
		this.originList = originList;
		fillShow();
		notifyDataSetChanged();
	}

	/**
	 * 设置问候语.
	 */
	public void setGreetingDes(String des) {
		this.des = des;
		fillShow();
		notifyDataSetChanged();
	}

	public void setQaType(String qaType) {
		this.qaType = qaType;
		// Only a redraw is needed, because qaType is read in onBindViewHolder.
		notifyDataSetChanged();
	}

	/**
	 * 获取展示的内容.
	 */
	public List<Profile> obtainShowContent() {
		return list;
	}

	private void filterIllegal() {
		if (originList != null) {
			// Removal goes through the iterator so entries can be deleted during the walk; the
			// list given to setContent must support removal.
			Iterator<Profile> iterator = originList.listIterator();
			while (iterator.hasNext()) {
				/* 不允许外部拥有这些类型的 */
				Profile profile = iterator.next();
				// The adapter adds its own greeting, and dropping nulls here lets fillShow call
				// isShown without a null check.
				if (profile == null || profile instanceof FakeProfile
						|| profile instanceof GreetingsProfile) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 添加开场白
	 */
	private void addGreeting(String des) {
		list.add(creatGreeting(des));
	}

	private void fillShow() {

		filterIllegal();
		// Cleared first so repeated refills do not append duplicates.
		list.clear();

		if (des != null) {
			addGreeting(des);
		}

		// Example: with des set and a list of A, B, C where only B fails isShown, the rows become
		// greeting, A, C, and getItemCount returns 3.
		int size = originList == null ? 0 : originList.size();
		for (int i = 0; i < size; i++) {
			if (originList.get(i).isShown(listener)) {
				list.add(originList.get(i));
			}
		}
	}

	@Override
	public AbsProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AbsProfileViewHolder viewHolder = null;
		switch (viewType) {
		// These values match each profile class's showType, such as 4095 for FakeProfile, 4099 for
		// DateProfile and 4094 for GreetingsProfile; an unlisted value gets a text row.
		case 4095:
			viewHolder = new FakeViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.profile_list_item_fake, null));
			break;
		case 4101:
			viewHolder = new CheckBoxViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_check_box, null));
			break;
		case 4099:
			viewHolder = new DateViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_item_date, null),context);
			break;
		case 4100:
			viewHolder = new EnumViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_check_box, null));
			break;
		case 4097:
			viewHolder = new NumViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_num, null));
			break;
		case 4098:
			viewHolder = new NumberPickerViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_numpicker, null));
			break;
		case 4102:
			viewHolder = new TextViewHolder(LayoutInflater.from(context).inflate(
					R.layout.profile_list_item_text, null));
			break;
		case 4094:
			viewHolder = new GreetingViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_greeting, null));
			break;
		case 4103:
			viewHolder = new MultiBoxViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.profile_list_item_check_box, null));
			break;
		default:
			viewHolder = new TextViewHolder(LayoutInflater.from(context).inflate(
					R.layout.profile_list_item_text, null));
			break;
		}

		viewHolder.setObtainProfileListener(listener);

		// 问候语保持布局自身的LayoutParams，其余类型占满宽度
		if (viewHolder instanceof GreetingViewHolder) {
		} else {
			viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(AbsProfileViewHolder holder, int position) {
		if (holder != null) {
			// The type is set before fillView so the enum holder has it while filling.
			if (holder instanceof EnumViewHolder) {
				((EnumViewHolder) holder).setType(qaType);
			}
			holder.fillView(list.get(position));
		}

	}

	/**
	 * 这里显示不同的类型.
	 */
	@Override
	public int getItemViewType(int position) {
		// A null row would fall back to the base type 0, which onCreateViewHolder sends to the
		// default text holder.
		if (list != null && list.get(position) != null){
            return list.get(position).getShowType();
        }
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 当不再需要的时候，释放.
	 */
	public void unit() {
		// Call this when the adapter is no longer used, or it keeps receiving events.
		EventBus.getDefault().unregister(this);
	}
}
