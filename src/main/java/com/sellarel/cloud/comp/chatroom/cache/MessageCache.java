/*
 * Pages one session's messages for the attached account out of the local database and saves
 * incoming messages without duplicating server message ids. read returns null until a session with
 * an id is set, and flush also expects a session.
 */
package com.sellarel.cloud.comp.chatroom.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 一个会话的聊天消息，按消息ID从旧到新排列。
 */
public class MessageCache extends AbstractPagingListCache<Message, LongStepable> {

	private MessageSession session;

	public MessageSession getSession() {
		return session;
	}

	public void setSession(MessageSession session) {
		this.session = session;
	}

	/**
	 * 读取paging范围内的一页：只有下界时取紧接下界的较新一页，否则取上界以内最新的一页；结果从旧到新。
	 */
	@Override
	public List<Message> read(Paging<LongStepable> paging) {
		if (!isValid() || session == null || session.getId() == null) {
			return null;
		}
		try {
			Dao<Message, Integer> dao = CloudDatabaseHelper.getInstance().getDao(Message.class);
			QueryBuilder<Message, Integer> builder = dao.queryBuilder();
			// up is true only when there is a lower bound and no upper bound. Then the query sorts
			// ascending to take the oldest messages after the bound. Otherwise it sorts descending
			// to take the newest messages up to the upper bound, and the list is reversed, so both
			// cases return oldest first.
			boolean up = paging.getMin() != null && paging.getMax() == null;
			builder.where().eq("master_account_id", getAccountAttached().getId()).and().eq("session_id", session.getId()).and()
					.between("messageID", LongStepable.getMinValue(paging), LongStepable.getMaxValue(paging));
			builder.orderBy("messageID", up).limit((long) paging.getPageSize());
			List<Message> list = dao.query(builder.prepare());
			if (!up) {
				Collections.reverse(list);
			}
			return list;
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "read: " + e);
			return null;
		}
	}

	/**
	 * 同一会话中消息ID相同的记录只存一条。
	 */
	@Override
	public void flush(Message item) {
		try {
			Dao<Message, Integer> dao = CloudDatabaseHelper.getInstance().getDao(Message.class);
			Message saved = dao.queryForFirst(dao.queryBuilder().where().eq("session_id", session.getId()).and()
					.eq("messageID", item.getMessageID()).prepare());
			// Taking the stored row's primary key makes the save below update that row instead of
			// adding a duplicate; a failed lookup is only logged, and the item is flushed as it
			// is.
			if (saved != null) {
				item.setId(saved.getId());
			}
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "flush: " + e);
		}
		super.flush(item);
	}
}
