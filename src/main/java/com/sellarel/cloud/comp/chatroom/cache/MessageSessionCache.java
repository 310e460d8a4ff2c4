/*
 * Keeps chat sessions in the local database through static helpers keyed by account, session type
 * and the other side's server id. query is the lookup under all of them: find takes its first hit,
 * read drops hidden sessions, and every create or update ends in flushSession's createOrUpdate.
 * actionFlag 1000 marks a visible session and 1001 a hidden one; each path that records new
 * messages sets 1000 again. Query failures are logged and give an empty list, so callers see a
 * missing session rather than an exception.
 */
package com.sellarel.cloud.comp.chatroom.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地的聊天会话。一个会话由所属帐号、类型和对方的服务器ID（{@link IChat}）确定；foreignLocalId为对方在本地的
 * "服务号ID,联系人ID"（与联系人聊天时为",联系人ID"，与服务号聊天时为"服务号ID"）。
 */
public class MessageSessionCache extends AbstractBaseIdDBObjectListCache<MessageSession> {

	@Override
	public List<MessageSession> read() {
		// An invalid cache reads as null, unlike the empty list query returns on errors.
		return isValid() ? query(getAccountAttached(), null, null) : null;
	}

	private static Dao<MessageSession, Integer> dao() throws SQLException {
		return CloudDatabaseHelper.getInstance().getDao(MessageSession.class);
	}

	/**
	 * 帐号的会话，按最后一条消息从新到旧；type、serverId为null时不限。
	 */
	private static List<MessageSession> query(Account account, Integer type, String serverId) {
		try {
			QueryBuilder<MessageSession, Integer> builder = dao().queryBuilder();
			Where<MessageSession, Integer> where = builder.where().eq("master_account_id", account.getId());
			if (type != null) {
				where.and().eq("sessionType", type);
			}
			if (serverId != null) {
				where.and().eq("foreignServerId", serverId);
			}
			// Sorted by newest last-message time first, so find returns the most recently active
			// match if duplicates exist.
			builder.orderBy("sessionLastMsgTime", false);
			return dao().query(builder.prepare());
		} catch (SQLException e) {
			Log.e(MessageSessionCache.class.getSimpleName(), "query: " + e);
			return new ArrayList<MessageSession>();
		}
	}

	private static MessageSession find(Account account, int type, String serverId) {
		List<MessageSession> list = query(account, type, serverId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 与联系人（4096、4098）或服务号（4097）的会话，本地没有时新建并保存。
	 */
	public static MessageSession readOrCreateSession(Account account, Object chatObject, int sessionType) {
		IChat chat = (IChat) chatObject;
		// The key is the IChat server id, so an existing session is reused and only its display
		// fields are refreshed below.
		MessageSession session = find(account, sessionType, chat.getIChatInterlocutorIdServer());
		if (session == null) {
			session = new MessageSession();
			session.setBelongAccount(account);
			session.setSessionType(sessionType);
			session.setForeignServerId(chat.getIChatInterlocutorIdServer());
			session.setStateFlag(2);
			session.setActionFlag(1000);
		}
		if (chatObject instanceof ContactPerson) {
			ContactPerson person = (ContactPerson) chatObject;
			String group = chat.getIChatInterlocutorIdServer();
			// Keeps the group part of the server id up to and including the comma, then appends
			// the local contact id. For example, "12,34" with local id 7 gives "12,7", and ",34"
			// gives ",7". Without a comma indexOf returns -1, so the result is just "7".
			session.setForeignLocalId(group.substring(0, group.indexOf(',') + 1) + person.getId());
			session.setSessionTitle(person.getDisplayName());
			session.setSessionLogo(person.getDisplayHeadPortraits());
		} else if (chatObject instanceof Subscribe) {
			Subscribe subscribe = (Subscribe) chatObject;
			session.setForeignLocalId(String.valueOf(subscribe.getId()));
			session.setSessionTitle(subscribe.getSubscribeName());
			session.setSessionLogo(subscribe.getHeadPortrait());
		}
		session.setiChatObject(chat);
		flushSession(session);
		return session;
	}

	public static void flushSession(MessageSession session) {
		try {
			dao().createOrUpdate(session);
		} catch (SQLException e) {
			Log.e(MessageSessionCache.class.getSimpleName(), "flushSession: " + e);
		}
	}

	/**
	 * 某类型未隐藏的会话（隐藏的actionFlag为1001）。
	 */
	public static List<MessageSession> read(Account account, int sessionType) {
		List<MessageSession> list = new ArrayList<MessageSession>();
		for (MessageSession session : query(account, sessionType, null)) {
			// A null flag counts as visible.
			if (session.getActionFlag() == null || session.getActionFlag() != 1001) {
				list.add(session);
			}
		}
		return list;
	}

	/**
	 * 删除与该联系人或服务号的会话及其消息，有会话被删除时返回true。
	 */
	public static boolean deleteSessionIfExist(Account account, IChat chat) {
		if (account == null || chat == null) {
			return false;
		}
		// Matches only on server id, so sessions of every type with that id are removed.
		List<MessageSession> sessions = query(account, null, chat.getIChatInterlocutorIdServer());
		try {
			for (MessageSession session : sessions) {
				// Messages are deleted before their session. An SQL error stops the loop, yet the
				// return value still reflects the sessions found, not the ones deleted.
				Dao<Message, Integer> messages = CloudDatabaseHelper.getInstance().getDao(Message.class);
				DeleteBuilder<Message, Integer> delete = messages.deleteBuilder();
				delete.where().eq("session_id", session.getId());
				delete.delete();
				dao().delete(session);
			}
		} catch (SQLException e) {
			Log.e(MessageSessionCache.class.getSimpleName(), "deleteSessionIfExist: " + e);
		}
		return !sessions.isEmpty();
	}

	/**
	 * 会话的消息已从服务器读取（服务器随之记为已读），未读数清零。
	 */
	public static void updateSessionByAPI(Account account, MessageSession session) {
		session.setNewMsgCount(0);
		flushSession(session);
	}

	/**
	 * 以最后一条消息更新会话，并取消隐藏。
	 */
	public static void updateSessionWhenNewMessageArrived(Account account, MessageSession session, Message message) {
		session.setSessionLastMsgTime(message.getPostTime());
		session.setSessionLastMsgContent(describe(message));
		session.setActionFlag(1000);
		flushSession(session);
	}

	private static String describe(Message message) {
		// Text messages show their body, links their title, and every other type a fixed record
		// label.
		switch (message.getMsgType()) {
		case Message.TYPE_NORMAL:
			return message.parseChatNormal().message;
		case Message.TYPE_LINK:
			return message.parseChatLink().linkTitle;
		default:
			return CloudApplication.convertString(R.string.chat_session_record);
		}
	}

	/**
	 * 保存服务器告知的有未读消息的会话：已有时更新未读数与最后一条消息并取消隐藏，否则新建。
	 * 对方是本地还没有的联系人时不保存（还打不开该会话）。
	 */
	public static void saveUnreadMsgSessions(Account account, MessageSession unread) {
		MessageSession session = find(account, unread.getSessionType(), unread.getForeignServerId());
		if (session == null) {
			session = unread;
			// Outside contact sessions (4096) the server id also serves as the local id. A contact
			// must map to a local ContactPerson by server contact id; when there is none, nothing
			// is saved.
			if (unread.getSessionType() != 4096) {
				session.setForeignLocalId(unread.getForeignServerId());
			} else {
				ContactPerson person = (ContactPerson) unread.getiChatObject();
				ContactPerson local = ContactCache.queryForContactID(account, person.getContactPersonID());
				if (local == null) {
					return;
				}
				session.setForeignLocalId("," + local.getId());
				session.setSessionTitle(local.getDisplayName());
			}
		} else {
			// Only the count, last content and time are copied, so the stored session keeps its
			// local id and title.
			session.setNewMsgCount(unread.getNewMsgCount());
			session.setSessionLastMsgContent(unread.getSessionLastMsgContent());
			session.setSessionLastMsgTime(unread.getSessionLastMsgTime());
		}
		session.setActionFlag(1000);
		flushSession(session);
	}

	/**
	 * 推送了联系人（groupId为空或0）或服务号中成员的新消息：对应会话的未读数加一，还没有该会话时如服务器的未读会话
	 * 一样新建；有了该会话时返回true。
	 */
	public static boolean updateSessionByJpush(Account account, Long groupId, Long sendId) {
		if (account == null || sendId == null) {
			return false;
		}
		boolean group = groupId != null && groupId != 0;
		// Example: groupId 5 and sendId 9 give type 4098 and server id "5,9"; groupId null or 0
		// gives type 4096 and ",9".
		int type = group ? 4098 : 4096;
		String serverId = (group ? groupId.toString() : "") + "," + sendId;
		// A missing session is created through saveUnreadMsgSessions with a contact stub that
		// holds only the sender id; a 4096 session needs the local contact to exist. The second
		// find then confirms the session was saved.
		if (find(account, type, serverId) == null) {
			ContactPerson sender = new ContactPerson();
			sender.setContactPersonID(sendId.intValue());
			MessageSession unread = new MessageSession();
			unread.setBelongAccount(account);
			unread.setSessionType(type);
			unread.setForeignServerId(serverId);
			unread.setiChatObject(sender);
			unread.setStateFlag(2);
			saveUnreadMsgSessions(account, unread);
		}
		MessageSession session = find(account, type, serverId);
		if (session == null) {
			return false;
		}
		session.setNewMsgCount(session.getNewMsgCount() + 1);
		session.setActionFlag(1000);
		flushSession(session);
		return true;
	}
}
