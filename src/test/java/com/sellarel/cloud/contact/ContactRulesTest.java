/*
 * Checks the contacts tab's rules on Robolectric. An AdapterListFriend fed a ContactCache must
 * form fixed letter groups and filter by phone. An AdapterListGeguaFriend must list an unsaved
 * namesake first. A ContactController sync against the stub server must update, add, drop and
 * replace local contacts. Only the sync test needs Host.start and a login, and it waits with
 * Host.settle after each asynchronous step.
 */
package com.sellarel.cloud.contact;

import com.sellarel.cloud.contact.adapter.AdapterListFriend;
import com.sellarel.cloud.contact.adapter.AdapterListGeguaFriend;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The rules the contacts tab rests on: contacts grouped by the pinyin of their first letter (care
 * first, the rest after the letters, unsynced last), and the contact list from the server merged
 * into the local one.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	/**
	 * The name goes into the remark, which getDisplayName gives back. In these tests, state 1
	 * marks an unsynced contact and state 2 a synced one.
	 */
	private static ContactPerson person(String name, boolean care, int state, String phone) {
		ContactPerson p = new ContactPerson();
		p.setRemark(name);
		p.setCare(care);
		p.setStateFlag(state);
		p.setPhone(phone);
		return p;
	}

	@Test
	public void contactsAreGroupedByPinyinWithCareFirstAndUnsyncedLast() {
		ContactCache cache = new ContactCache();
		for (ContactPerson p : new ContactPerson[] {person("张三", true, 2, null), person("李四", false, 2, null), person("bob", false, 2, null),
				person("Anna", false, 2, null), person("123", false, 2, null), person("王五", false, 1, "13900000001"), person("赵六", false, 2, null)})
			cache.add(p);
		AdapterListFriend adapter = new AdapterListFriend(Host.app());
		adapter.setCache(cache);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Each label is the group's key from the adapter's hash list, so the joined string
			// records keys and children in adapter order.
			StringBuilder g = new StringBuilder(adapter.getAssort().getHashList().getKeyIndex(i) + ":");
			for (int j = 0; j < adapter.getChildrenCount(i); j++)
				g.append(((ContactPerson) adapter.getChild(i, j)).getDisplayName()).append(' ');
			groups.add(g.toString().trim());
		}
		// 张三 is cared for, so it shows under '!' and again under Z. 123 starts with a digit and
		// goes under '['. The unsynced 王五 goes under '\\'. The expected order '!', A to Z, '[',
		// '\\' matches the keys' ASCII order.
		assertEquals("[!:张三, A:Anna, B:bob, L:李四, Z:张三 赵六, [:123, \\:王五]", groups.toString());

		// The filter matches 王五's phone 13900000001, so one group with one child remains.
		adapter.setFilterCache("1390");
		assertEquals(1, adapter.getGroupCount());
		assertEquals("王五", ((ContactPerson) adapter.getChild(0, 0)).getDisplayName());
	}

	@Test
	public void twoFriendsOfOneNameListInTheSameOrderWhicheverCameFirstOneNotSavedYetFirst() {
		ContactPerson saved = person("张三", false, 2, "13900000009"), unsaved = person("张三", false, 2, null);
		saved.setId(7);
		// Both insertion orders are tried, so the listing cannot depend on which contact entered
		// the cache first.
		for (ContactPerson[] order : new ContactPerson[][] {{saved, unsaved}, {unsaved, saved}}) {
			ContactCache cache = new ContactCache();
			for (ContactPerson p : order) {
				p.setAllowgaugeFM(true);
				cache.add(p);
			}
			AdapterListGeguaFriend adapter = new AdapterListGeguaFriend(Host.app());
			adapter.setCache(cache);
			// The contact with no id and no phone comes first in both runs.
			assertSame(unsaved, adapter.getItem(0));
			assertSame(saved, adapter.getItem(1));
		}
	}

	@Test
	public void theServersListUpdatesMatchedContactsAddsNewOnesDropsGoneOnesAndReplacesAnUnsyncedOneByPhone() {
		Host.start();
		Account account = Host.login("13800000031", "secret1");
		ContactController controller = ContactPersonModule.getInstance().getCacheController();
		// Adds 甲 as unsynced through the server path. After the settle it has the contact id that
		// the edit below needs.
		controller.doAddItemsFromServer(null, person("甲", false, 1, null), null, true, null);
		Host.settle(1500);
		ContactPerson jia = null;
		for (ContactPerson p : controller.getCache().snapshot())
			jia = "甲".equals(p.getDisplayName()) ? p : jia;
		// Changes the server side directly: it adds 丁, whose phone equals the unsynced 丙's, and
		// renames 甲 to 甲一.
		NetworkClient.getInstance().addContact(account.getAccessToken(), "丁", "13900000004", null, null, null, null, null);
		NetworkClient.getInstance().editContact(account.getAccessToken(), String.valueOf(jia.getContactPersonID()), "甲一", null, null, null,
				null, null, null, null, null);
		ContactPerson gone = person("乙", false, 2, null);
		// Server id 999 does not exist on the server, so the sync must drop 乙.
		gone.setContactPersonID(999);
		gone.setBelongAccount(account);
		controller.addOrupdateLocalItems(gone);
		ContactPerson unsynced = person("丙", false, 1, "13900000004");
		unsynced.setBelongAccount(account);
		controller.addOrupdateLocalItems(unsynced);
		Host.settle(1000);
		int unsyncedId = unsynced.getId();

		controller.getNewItemsFromServer(null, null, null);
		Host.settle(2000);
		List<String> names = new ArrayList<String>();
		for (ContactPerson p : controller.getCache().read())
			names.add(p.getDisplayName() + (p.getId() == unsyncedId ? "@" : "") + (p.getId().equals(jia.getId()) ? "#" : ""));
		Collections.sort(names);
		assertEquals("[丁@, 甲一#]", names.toString());
	}
}
