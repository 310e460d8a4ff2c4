package com.sellarel.cloud.contact.bean;

import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Phone-book contact whose numbers are normalized and mapped to a registration state from
 * STATE_UNINITED (-1) up to STATE_FRIEND (2).
 */
public class PhoneContact extends ContactPerson {

	public static final int	STATE_UNINITED		= -1;
	public static final int	STATE_UNREGITER		= 0;
	public static final int	STATE_REGITER		= 1;
	public static final int	STATE_FRIEND		= 2;

	public String			_id;
	public String			lookup;
	public String			display_name;
	public int				has_phone_number;
	/**
	 * KEY : phone number<br>
	 * VALUE : state show that if this phone number is registed
	 */
	private HashMap<String, Integer>	phoneStateMap	= new HashMap<String, Integer>();

	@Override
	public String getDisplayName() {
		return display_name;
	}

	// 通过正则表达式来去除空格和区号和"-"
	private String processPhone(String phone) {
		// Null passes through unchanged. For example, "+86 138-1234-5678" becomes "13812345678",
		// with "+86" removed wherever it occurs.
		if (phone != null) {
			phone = phone.replaceAll(" ", "").replaceAll("\\+86", "")
					.replace("-", "");
		}
		return phone;
	}

	/**
	 * add an phone number
	 * 
	 * @param phone
	 */
	public void addPhone(String phone) {
		// A number that normalizes to an existing key replaces it and resets its state to
		// STATE_UNINITED. Numbers failing isPhoneCorrect are dropped.
		phone = processPhone(phone);
		if (AccountUtil.isPhoneCorrect(phone))
			phoneStateMap.put(phone, STATE_UNINITED);
	}

	public HashMap<String, Integer> getPhoneStateMap() {
		return phoneStateMap;
	}

	/**
	 * update state of phone number
	 * 
	 * @param phone
	 * @param state
	 */
	public void updateState(String phone, int state) {
		// The number is not normalized here, so it only matches a key stored by addPhone if it is
		// passed in already-normalized form.
		if (AccountUtil.isPhoneCorrect(phone))
			phoneStateMap.put(phone, state);
	}

	/**
	 * get the highest state among all phone numbers
	 * 
	 * @return
	 */
	public int getState() {
		// Starting at STATE_UNINITED means a contact with no numbers reports -1.
		int state = STATE_UNINITED;
		Set<Entry<String, Integer>> entry = phoneStateMap.entrySet();
		for (Entry<String, Integer> e : entry) {
			Integer stateObj = e.getValue();
			if (stateObj >= state) {
				state = stateObj;
			}
		}
		return state;
	}

	/**
	 * get phones in same state
	 * 
	 * @param state
	 * @return
	 */
	public List<String> getCollectByState(int state) {
		// Returns an empty list, never null, when no number has the state. Entries with a null
		// state are skipped.
		List<String> list = new ArrayList<String>();
		Set<Entry<String, Integer>> entry = phoneStateMap.entrySet();
		for (Entry<String, Integer> e : entry) {
			Integer stateObj = e.getValue();
			if (stateObj != null && stateObj == state) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	/**
	 * whether the phone number list contains number
	 * 
	 * @param number
	 * @return
	 */
	public boolean contains(String number) {
		return phoneStateMap.containsKey(number);
	}
}
