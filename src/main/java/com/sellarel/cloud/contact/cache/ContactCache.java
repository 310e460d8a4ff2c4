/*
 * Keeps the per-account list of ContactPerson rows from the ORMLite table, and reads the phone's
 * own address book into PhoneContact objects. Most instance methods act only when isValid() holds,
 * and they limit every query or delete to the attached account's id through master_account_id. The
 * static helpers either take an Account explicitly or work on the whole table. Database errors are
 * printed and come back as null or zero results instead of being thrown. The upgrade pair reads
 * every row with prepareUpgradeData so that a caller can write them back later with
 * runUpgradeDataTransfer.
 */
package com.sellarel.cloud.contact.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.contact.bean.ContactsQuery;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactCache extends
		AbstractBaseIdDBObjectListCache<ContactPerson> {

	@Override
	public List<ContactPerson> read() {
		// Stays null when isValid() fails or the query throws, so callers must handle null as well
		// as an empty list.
		List<ContactPerson> cachePeopleList = null;
		if (isValid()) {
			int accountId = this.getAccountAttached().getId();
			try {
				Dao<ContactPerson, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(ContactPerson.class);
				QueryBuilder<ContactPerson, Integer> queryBuilder = dao
						.queryBuilder();
				// Limits rows to the attached account; without this filter the cache would load
				// the contacts of every account stored in the shared table.
				Where<ContactPerson, Integer> where = queryBuilder.where();
				where.eq("master_account_id", accountId);
				cachePeopleList = dao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return cachePeopleList;
	}

	/**
	 * Looks up by the table's primary key, not by contactPersonID, and ignores the account;
	 * returns null when no row matches or the query fails.
	 */
	public static ContactPerson queryForId(long id) {
		ContactPerson tempPerson = null;
		try {
			Dao<ContactPerson, Long> dao = CloudDatabaseHelper.getInstance()
					.getDao(ContactPerson.class);
			tempPerson = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tempPerson;

	}

	/**
	 * Static form of the account-scoped lookup for callers that have no cache instance; a null
	 * account returns null before the database is touched.
	 */
	public static ContactPerson queryForContactID(Account account,
			long contactPersonID) {
		ContactPerson tempPerson;
		if (account == null) {
			return null;
		}

		try {
			Dao<ContactPerson, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(ContactPerson.class);
			QueryBuilder<ContactPerson, Integer> queryBuilder = dao
					.queryBuilder();
			Where<ContactPerson, Integer> where = queryBuilder.where();
			where.eq("master_account_id", account.getId());
			where.and();
			where.eq("contactPersonID", contactPersonID);
			List<ContactPerson> tempList = dao.query(queryBuilder.prepare());
			// Only the first match is returned; if several rows share the account and
			// contactPersonID, the rest are ignored.
			if (tempList.size() > 0) {
				tempPerson = tempList.get(0);
				return tempPerson;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same query as the static overload, but it uses the attached account and needs isValid();
	 * returns null when the cache is invalid, when nothing matches, or on SQLException.
	 */
	public ContactPerson queryForContactID(int contactPersonID) {
		ContactPerson tempPerson;
		if (isValid()) {
			try {
				Dao<ContactPerson, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(ContactPerson.class);
				QueryBuilder<ContactPerson, Integer> queryBuilder = dao
						.queryBuilder();
				Where<ContactPerson, Integer> where = queryBuilder.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				where.eq("contactPersonID", contactPersonID);
				List<ContactPerson> tempList = dao.query(queryBuilder
						.prepare());
				if (tempList.size() > 0) {
					tempPerson = tempList.get(0);
					return tempPerson;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Despite the name, this removes only this account's rows whose stateFlag equals 2; rows with
	 * any other flag remain.
	 */
	public void deleteAll() {
		if (isValid()) {
			try {
				Dao<ContactPerson, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(ContactPerson.class);
				DeleteBuilder<ContactPerson, Integer> deleteBuilder = dao
						.deleteBuilder();
				Where<ContactPerson, Integer> where = deleteBuilder.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				where.eq("stateFlag", 2);
				dao.delete(deleteBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判定联系人中是否包含指定的分组
	 * 
	 * @param tagName
	 * @return
	 */
	public boolean isHasTag(String tagName) {
		// Scans the in-memory snapshot rather than the database, so the answer reflects whatever
		// the cache last loaded.
		if (isValid()) {
			for (ContactPerson cp : snapshot()) {
				List<String> tags = cp.getTagsList();
				if (tags != null && tags.size() != 0) {
					if (tags.contains(tagName))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * 过滤分组
	 * 
	 * @param tabId
	 * @return
	 */
	public List<ContactPerson> filterTagCollect(String tabId) {
		// Stays null until the first match, so a tag that no contact carries yields null rather
		// than an empty list.
		List<ContactPerson> collect = null;
		if (isValid()) {
			for (ContactPerson cp : snapshot()) {
				List<String> tags = cp.getTagsList();
				if (tags != null && tags.size() != 0) {
					if (tags.contains(tabId)) {
						if (collect == null)
							collect = new ArrayList<ContactPerson>();
						collect.add(cp);
					}
				}
			}
		}
		return collect;
	}

	/**
	 * 刷新联系人
	 * 
	 * @param contactPerson
	 * @return
	 */
	public static int refresh(ContactPerson contactPerson) {
		// ORMLite refresh reloads the object's fields from its row and returns the number of rows
		// found; 0 is also returned when the query throws.
		int temp = 0;
		try {
			Dao<ContactPerson, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(ContactPerson.class);
			temp = dao.refresh(contactPerson);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Only delegates; the override adds synchronized on this instance.
	 */
	@Override
	public synchronized void flush() {
		super.flush();
	}

	/**
	 * 删除联系人并删除会话
	 * 
	 * @param contactPerson
	 * @return
	 */
	@Override
	public int delete(ContactPerson contactPerson) {
		// The chat session for this contact is removed first, so it is already gone even if the
		// row delete that follows fails.
		MessageSessionCache.deleteSessionIfExist(this.getAccountAttached(),
				contactPerson);
		return super.delete(contactPerson);
	}

	// ************************
	// 获取联系人功能:local
	// ************************

	public static List<PhoneContact> readContacts(ContentResolver contentResolver) {
		// The query passes no selection and sorts by ContactsQuery.SORT_ORDER, so every contact
		// row is read, including contacts without numbers, which are added with an empty phone
		// map.
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		// Get all contact from ContactsContract
		Cursor contactsCursor = contentResolver.query(Contacts.CONTENT_URI,
				ContactsQuery.PROJECTION, null, null, ContactsQuery.SORT_ORDER);
		if (contactsCursor != null) {

			while (contactsCursor.moveToNext()) {
				PhoneContact contact = new PhoneContact();

				contact._id = contactsCursor
						.getString(contactsCursor
								.getColumnIndex(ContactsQuery.PROJECTION[ContactsQuery.ID]));

				contact.lookup = contactsCursor
						.getString(contactsCursor
								.getColumnIndex(ContactsQuery.PROJECTION[ContactsQuery.LOOKUP_KEY]));

				contact.display_name = contactsCursor
						.getString(contactsCursor
								.getColumnIndex(ContactsQuery.PROJECTION[ContactsQuery.DISPLAY_NAME]));
				// PROJECTION index ContactsQuery.PHOTO_THUMBNAIL_DATA is 3, which is
				// Contacts.HAS_PHONE_NUMBER, so this reads the has-phone flag; the string is
				// parsed, so a non-numeric value would throw NumberFormatException.
				contact.has_phone_number = Integer
						.parseInt(contactsCursor
								.getString(contactsCursor
										.getColumnIndex(ContactsQuery.PROJECTION[ContactsQuery.PHOTO_THUMBNAIL_DATA])));
				if (contact.has_phone_number > 0) {
					// Runs one extra query per contact that has numbers, matching phone rows by
					// CONTACT_ID; addPhone normalises each number and keeps only those
					// AccountUtil.isPhoneCorrect accepts.
					Cursor contactPhoneCursor = contentResolver.query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + "=" + contact._id, null, null);
					while (contactPhoneCursor.moveToNext()) {
						String phone = contactPhoneCursor
								.getString(contactPhoneCursor
										.getColumnIndex(Phone.NUMBER));
						contact.addPhone(phone);
					}
					// The cursor is closed once per contact, so phone cursors do not pile up
					// across a long contact list.
					contactPhoneCursor.close();
				}

				list.add(contact);
			}
			contactsCursor.close();
		}

		return list;
	}

	/**
	 * 准备升级迁移的数据
	 * 
	 * @return
	 */
	public static List<ContactPerson> prepareUpgradeData() {
		Log.e("trigger", "=========contact prepareUpgradeData==========");
		List<ContactPerson> companiesList = null;
		try {
			Dao<ContactPerson, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(ContactPerson.class);
			// Reads the rows of every account, not just one, so the upgrade copies the whole
			// table.
			companiesList = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("trigger",
					"contact prepareUpgradeData error:" + e.getMessage());
		}
		if (companiesList != null && companiesList.size() > 0) {
			Log.e("trigger", "contact prepareUpgradeData size:"
					+ companiesList.size());
		} else {
			Log.e("trigger", "contact prepareUpgradeData :0");
		}
		return companiesList;
	}

	/**
	 * 开始数据导入导出
	 * 
	 * @param source
	 * @param midwares
	 * @param total
	 */
	public static void runUpgradeDataTransfer(Object[] source,
			Integer midwares, Integer total) {
		// The first element's type decides whether the array belongs to the contact table; every
		// element is then cast to ContactPerson.
		if (source != null && source.length > 0 && source[0] instanceof ContactPerson) {
			try {
				Dao<ContactPerson, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(ContactPerson.class);
				for (Object obj : source) {
					// Each row has its own try, so a failed createOrUpdate is printed and the loop
					// goes on; createOrUpdate inserts new ids and updates existing ones.
					try {
						dao.createOrUpdate((ContactPerson) obj);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
