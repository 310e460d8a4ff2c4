/*
 * Runs one chat conversation screen, for a contact or a subscription. callMe resolves a
 * MessageSession from a session, contact or subscription into a static field before it starts the
 * activity, and the instance reads that field, or its saved state, in preLoadData. postSession
 * then fills in the other party's details, builds the MessageController, and binds the
 * MessageAdapter to the controller's cache. postInitUI relies on that work, and on the views from
 * initUI, to wire pull-to-refresh, auto-scroll and sending. Events from PropertyCenter drive
 * refreshes and closing, and finish itself fires a chat-room refresh event.
 */
package com.sellarel.cloud.comp.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.comp.chatroom.adapter.MessageAdapter;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.comp.chatroom.other.ListViewRecyclerListener;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.subscribe.ViewSubscribeActivity;
import com.sellarel.cloud.subscribe.cache.SubscribeCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.Asserts;
import com.sellarel.framework.util.TaskUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered with PropertyCenter in onStart but removed only in onDestroy, so a stopped room still
 * receives events.
 */
public class ChatRoomActivity extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {

	/**
	 * Static so that callMe can hand the session to the instance it starts. It is cleared when
	 * the last open room is destroyed.
	 */
	private static MessageSession session = null;

	/**
	 * Counts instances that have passed preLoadData and are not yet destroyed; onDestroy clears
	 * the static session once this drops to zero.
	 */
	private static int openRooms = 0;

	/**
	 * Bundle key for the session parcelable, written in onSaveInstanceState and read back in
	 * preLoadData.
	 */
	private static final String KEY_SESSION = MessageSession.class.getCanonicalName();

	/**
	 * Set when the session is null or the other party is not found in the cache; postInitUI then
	 * only shows a toast and wires neither the list nor the send button.
	 */
	private boolean isSessionInvalid = false; // 会话是否无效

	/**
	 * 加载会话并启动聊天界面
	 * 
	 * @param context
	 */
	public static void callMe(Context context, Object chatRoomObject) {

		// The static session must be set before startActivity, because the started instance takes
		// it from the static field rather than from the intent.
		firstLoadSession(chatRoomObject);

		Intent intent = new Intent(context, ChatRoomActivity.class);
		// With SINGLE_TOP, a chat room already at the top of the task receives this intent instead
		// of a new instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);

	}

	/**
	 * 首次加载session
	 * 
	 * @param chatRoomObject
	 */
	private static void firstLoadSession(Object chatRoomObject) {

		// 4096 marks a contact session and 4097 a subscription session; richInterlocutor,
		// initActionBar and onClick switch on the same codes. Any other object fails an assert in
		// developer mode and otherwise leaves the previous session in place.
		if (chatRoomObject instanceof MessageSession) {
			session = (MessageSession) chatRoomObject;
		} else if (chatRoomObject instanceof ContactPerson) {
			ContactPerson contactPerson = ((ContactPerson) chatRoomObject);
			session = MessageSessionCache.readOrCreateSession(AccountProxy.getInstance().getCurrentAccount(), contactPerson,
					4096);
		} else if (chatRoomObject instanceof Subscribe) {
			Subscribe subscribe = (Subscribe) chatRoomObject;
			session = MessageSessionCache.readOrCreateSession(AccountProxy.getInstance().getCurrentAccount(), subscribe, 4097);
		} else if (Config.isDeveloperMode) {
			Asserts.check(false, CloudApplication.convertString(R.string.err_chat_type));
		}
		// Every session resolved here gets action flag 1000, including one left over from an
		// earlier call.
		if (session != null)
			session.setActionFlag(1000);
	}

	/* for controller */
	private Account account = AccountProxy.getInstance().getCurrentAccount();

	/**
	 * Created lazily by initMessageController and nulled in onDestroy, hence the null checks in
	 * every method that uses it.
	 */
	private MessageController controller = null;

	/* for layout */
	private PullToRefreshListView lvMessages;

	private TextView tvSend;

	EditText etMessage;

	/* for adapter */
	MessageAdapter adapter;

	@Override
	protected void preLoadData(Bundle bundle) {
		super.preLoadData(bundle);
		openRooms++;
		// A saved session, present when the activity is recreated from state, overrides the static
		// one; otherwise the static session from callMe stays in use.
		if (bundle != null && bundle.containsKey(KEY_SESSION)) {
			session = (MessageSession) bundle.get(KEY_SESSION);
		} else {
			Log.e(getClass().getSimpleName(), "--->内存中不存在session");
		}
	}

	@Override
	protected void preInitUI() {
		postSession();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns back on the auto update that onStop switched off; controller stays null when the
		// session was invalid.
		if (controller != null) {
			controller.setAutoUpdate(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_SESSION, session);
		Log.d(getClass().getSimpleName(), "--->onSaveInstanceState,保存session到内存中");
		super.onSaveInstanceState(outState);
	}

	private void postSession() {

		// Order matters: richInterlocutor fills in the title and chat object first, the adapter
		// needs the controller's cache, and the action bar shows the title.
		if (session != null) {
			isSessionInvalid = false;
			richInterlocutor();
			initMessageController();
			initAdapter();
			initActionBar();
		} else {
			Log.e(getClass().getSimpleName(), "--->session is null");
			isSessionInvalid = true;
		}

	}

	/**
	 * 解析会话的对方ID。<br>
	 * 解析出两段时不做处理；否则根据会话类型从联系人或订阅缓存补全会话信息。<br>
	 */
	private void richInterlocutor() {
		// Only results of size 1 or 2 set IDs; any other size leaves both null and still runs the
		// enrichment below.
		List<Long> decodeIds = IChatUtil.convertInterlocutorId(session.getForeignLocalId());
		Long primaryId = null;
		Long secondId = null;

		if (decodeIds.size() == 2) {
			primaryId = decodeIds.get(0);
			secondId = decodeIds.get(1);
		} else if (decodeIds.size() == 1) {
			primaryId = decodeIds.get(0);
		}

		// Both IDs are non-null only when two were decoded, and then the session is left as it is.
		if (primaryId != null && secondId != null) {
			Log.d(getClass().getSimpleName(), "ingore server messagesession rich request.");
		} else {

			// Session types other than 4096 and 4097 pass through unchanged and isSessionInvalid
			// stays false.
			switch (session.getSessionType()) {

			case 4096:
				ContactPerson contactPerson = ContactCache.queryForId(secondId);
				if (contactPerson != null) {
					session.setiChatObject(contactPerson);
					session.setBelongAccount(account);
					session.setSessionLogo(contactPerson.getHeadPortraits());
					session.setSessionTitle(contactPerson.getDisplayName());
					// Persists the filled-in logo, title and owner so the session cache holds
					// them.
					MessageSessionCache.flushSession(session);
				} else {
					Log.e(getClass().getSimpleName(), "--->type_contact_person_chat isSessionInvalid=true");
					isSessionInvalid = true;
				}
				break;
			case 4097:
				Subscribe subcribe = SubscribeCache.querySubscribeForId(account, primaryId);
				if (subcribe != null) {
					session.setiChatObject(subcribe);
					session.setBelongAccount(account);
					session.setSessionLogo(subcribe.getHeadPortrait());
					session.setSessionTitle(subcribe.getSubscribeName());
					MessageSessionCache.flushSession(session);
				} else {
					Log.e(getClass().getSimpleName(), "--->type_subscribe_chat isSessionInvalid=true");
					isSessionInvalid = true;
				}
				break;

			}

		}

	}

	private void initMessageController() {
		if (controller == null) {
			controller = new MessageController();
			controller.setAccountAttached(account);
			controller.setMessageSession(session);
		}
	}

	private void initAdapter() {
		if (controller != null) {
			if (adapter == null) {
				adapter = new MessageAdapter(this);
			}
			// Registering the adapter as an observer lets the controller notify it when the cached
			// messages change.
			adapter.setCache((AbstractPagingListCache) controller.getCache());
			controller.addObserver(adapter);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View cutsomActionView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView actionBarTitle = (TextView) cutsomActionView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionBarTitle.setText(session.getSessionTitle());
		ImageButton leftBtn = (ImageButton) cutsomActionView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		leftBtn.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		leftBtn.setOnClickListener(this);

		actionBarTitle.setOnClickListener(this);

		actionBar.setCustomView(cutsomActionView, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar and its content insets are zeroed so the
		// custom bar spans the full width.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar p = (Toolbar) actionBar.getCustomView().getParent();
			p.setContentInsetsAbsolute(0, 0);
		}

		// Only subscription chats get the right button, which onClick turns into opening the
		// subscription's details.
		switch (session.getSessionType()) {
		case 4097:
			ImageButton rightBtn = (ImageButton) cutsomActionView.findViewById(com.sellarel.profile.R.id.actionbar_right);
			rightBtn.setImageResource(R.drawable.contact_setting);
			rightBtn.setOnClickListener(this);
		}

	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_chat);
		lvMessages = (PullToRefreshListView) findViewById(R.id.freelook_listview);
		lvMessages.setMinimumHeight(lvMessages.getHeight());
		tvSend = (TextView) findViewById(R.id.tv_send);
		etMessage = (EditText) findViewById(R.id.edit_message);
		etMessage.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Consumes only the key-down Enter as a send, so Enter sends instead of reaching
				// the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					doSendMessage();
					ret = true;
				}
				return ret;
			}
		});
	}

	@Override
	protected void postInitUI() {
		if (isSessionInvalid) {// 出错，不能加载数据,吐司
			ToastUtils.show(getApplicationContext(), getString(R.string.sorry_friend));
		} else {
			// Pulling from the top of the list loads an older page through getDownPage.
			lvMessages.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					getDownPage();
				}
			});
			lvMessages.setAdapter(adapter);
			lvMessages.getRefreshableView().setRecyclerListener(new ListViewRecyclerListener());

			if (controller != null) {
				controller.setAutoUpdate(true);
				// Each data update scrolls to the last item; with an empty adapter the position
				// passed is -1.
				controller.setDataObserver(new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						scrollToFoot(adapter.getCount() - 1);
					}
				});
				scrollToFoot(adapter.getCount() - 1);
			}

			tvSend.setOnClickListener(this);
		}

	}

	/**
	 * 滚动列表到指定位置。
	 * 
	 * @param position
	 */
	final void scrollToFoot(final int position) {

		if (lvMessages != null && adapter != null) {
			final ListView listView = lvMessages.getRefreshableView();
			// TRANSCRIPT_MODE_NORMAL makes the list follow new items only while the last item is
			// visible. The header count is added because ListView positions include headers: with
			// 1 header, message position 9 becomes selection 10.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			listView.setSelection(listView.getHeaderViewsCount() + position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			switch (session.getSessionType()) {
			case 4097:// 订阅聊天界面
				ViewSubscribeActivity.callMe(ChatRoomActivity.this, session.getiChatObject());
				break;
			}
			break;
		case R.id.tv_send:
			if (Config.isDeveloperMode) {
				scrollToFoot(8);
			}

			doSendMessage();
			break;
		default:
			break;
		}
	}

	final void doSendMessage() {

		String inputString = etMessage.getText().toString();
		// Status 0 sends the text, status 12302 is dropped silently, and any other status shows an
		// error dialog of kind 16.
		int status = MessageController.checkChatContent(inputString);

		if (status == 0) {
			if (controller != null) {
				controller.doPostItemFromServer(ChatRoomActivity.this, 0, inputString, new ITaskCallback() {

					@Override
					public void onComplete(int taskBackgroundID, Object result) {
						// Skips the UI work once the activity is finishing. Id 0 fetches the
						// newest page, so the sent message appears from the server, and clears the
						// input; any other id is shown as an error toast.
						if (isFinishing() == false) {
							switch (taskBackgroundID) {

							case 0:// success
								getUpPage();
								etMessage.setText(null);
								break;

							default:
								ErrorDialogUtil.showErrorToast(ChatRoomActivity.this, 16, taskBackgroundID);
								break;

							}/* switch() */
						}/* if */
					}/* onComplete */
				});
			}
		} else if (status != 12302) {
			ErrorDialogUtil.showErrorDialog(this, 16, status, true);
		}

	}

	/* 获取翻页数据 */

	final void getUpPage() {
		if (controller != null) {
			controller.getNewItemsFromServer(null, null, null);
		}
	}

	/* 获取翻页数据 */

	final void getDownPage() {
		if (controller != null) {
			// Records the item count before older items load so the runnable can work out how many
			// were added.
			lastCount = adapter.getCount();
			controller.getDownPageItemsFromServer(null, lvMessages, new TaskHost() {
				@Override
				public void onPostExecute(int taskBackgroundID, BaseResult callbackObject) {
					super.onPostExecute(taskBackgroundID, callbackObject);
					// Posted so the scroll runs on a later pass of the handler's looper, after
					// onPostExecute has returned.
					handler.post(runnable);
				}
			});
		}
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			// Example: 20 items before and 35 after gives 15 added, so scrollToFoot(14) selects
			// the newest of the loaded older items, just above the former first one. When nothing
			// was added it scrolls to 0.
			int currCount = adapter.getCount() - lastCount;
			scrollToFoot(currCount > 0 ? currCount - 1 : 0);
		}
	};
	/**
	 * Written in getDownPage and read in the runnable.
	 */
	volatile int lastCount;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 that returns RESULT_OK closes the chat as well.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	};

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only the first matching name is acted on. The refresh events fetch new items only when
		// this room is the top activity, so a stopped room ignores them.
		boolean processed = false;
		if (event.getPropertyName().equals("property_refresh_chatroom")) {
			if (TaskUtil.isTopActivity(this)) {
				getUpPage();
			}

			processed = true;
		}

		// Delete events close this room without checking which session they refer to.
		if (processed == false && event.getPropertyName().equals("property_chat_list_delete")) {
			finish();
			processed = true;
		}

		// Counts as processed only when an adapter exists.
		if (processed == false && event.getPropertyName().equals("property_refresh_account")) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				processed = true;
			}
		}

		if (processed == false && event.getPropertyName().equals("property_subscribe_del")) {
			finish();
			processed = true;
		}

		if (processed == false && event.getPropertyName().equals("property_refresh_subscribe_chat")) {
			if (TaskUtil.isTopActivity(this)) {
				getUpPage();
			}
			processed = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(getClass().getSimpleName(), "onStop");
		if (controller != null) {
			controller.setAutoUpdate(false);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(getClass().getSimpleName(), "onDestroy");
		if (controller != null) {
			// Unregisters the controller from the root registry, and nulling it makes the
			// remaining callbacks' null checks skip their work.
			ControllerRootImpl.getInstance().removeController(controller);
			controller = null;
		}

		// The guard keeps the counter from going negative; the static session is kept until the
		// last open room is destroyed.
		if (openRooms > 0) {
			openRooms--;
		}
		if (session != null && openRooms == 0) {
			session = null;
		}

		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Log.i(getClass().getSimpleName(), "finish");
		// Every finish broadcasts a chat-room refresh, so a remaining room that is the top
		// activity reloads its newest messages.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null, null);
	}
}
