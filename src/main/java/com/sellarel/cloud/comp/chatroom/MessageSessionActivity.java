/*
 * Shows the current account's message sessions of one session type in a list, and opens a chat
 * room when a row is tapped. callMe stores the session type and subscription in static fields,
 * which the activity reads when it builds its adapter and its GetUnreadMsgSessionsTask. That task
 * runs when data first loads, when the title is tapped in developer mode, and when PropertyCenter
 * reports a chat room refresh; each completed run reloads the adapter from the session cache. Only
 * session_type is written to and read back from the saved instance state.
 */
package com.sellarel.cloud.comp.chatroom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.GetUnreadMsgSessionsTask;
import com.sellarel.cloud.comp.chatroom.adapter.MessageSessionAdapter;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MessageSessionActivity extends BasePermissionActivity implements View.OnClickListener,
                                                                              PropertyChangeListener {

    private static final String KEY_SESSION_TYPE = "session_type";
    /**
     * Static, so the most recent callMe value applies to every instance, including one brought
     * back by FLAG_ACTIVITY_SINGLE_TOP.
     */
    private static int                       session_type;
    /**
     * Set only by callMe and passed to each new task; it is not put in the saved instance state.
     */
    private static Subscribe                 subscribe;
    private        Account                   mAccount;
    private        ListView                  lvSession;
    MessageSessionAdapter adapter;
    private GetUnreadMsgSessionsTask task;

    /**
     * The static fields must be assigned before startActivity, because preLoadData and the task
     * read them rather than Intent extras.
     */
    public static void callMe(Context context, int session_type, Subscribe subscribe) {
        MessageSessionActivity.session_type = session_type;
        MessageSessionActivity.subscribe = subscribe;

        final Intent intent = new Intent(context, MessageSessionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public MessageSessionActivity() {
        // Read once, when the activity object is constructed, so an account switch later does not
        // reach this instance.
        mAccount = AccountProxy.getInstance().getCurrentAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_left:
                finishWithAnimation();
                break;

            case R.id.actionbar_title:
                // The title only triggers a manual refresh when developer mode is on; otherwise
                // the tap does nothing.
                if (Config.isDeveloperMode) {
                    runGetUnreadMsgSessionsTask();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so refresh events are only handled while
        // the screen is visible.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with no parent because the ActionBar attaches the view itself in setCustomView.
        @SuppressLint("InflateParams") final View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView txtTitle = (TextView) customNav.findViewById(R.id.actionbar_title);
        txtTitle.setText(com.sellarel.mcloud.kidney.R.string.indicator_chat);
        txtTitle.setOnClickListener(this);
        ImageButton btnBack = (ImageButton) customNav.findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        actionBar.setCustomView(customNav, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar's content insets lets the custom view span the full bar width; the
        // guard skips this when the view has not been attached yet.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            final Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    private void runGetUnreadMsgSessionsTask() {

        // A new task starts unless the current one is RUNNING. A PENDING or FINISHED task is
        // replaced, because an AsyncTask can execute only once.
        if ((task == null) || ((task != null) && (task.getStatus() != AsyncTask.Status.RUNNING))) {
            task = new GetUnreadMsgSessionsTask(session_type, subscribe);
            task.setTaskHost(new TaskHost() {
                @Override
                public void onPostExecute(int flag, BaseResult res) {

                    // After the result is handled, the adapter rereads the session cache, which is
                    // how the task's data reaches the list.
                    super.onPostExecute(flag, res);

                    if (adapter != null) {
                        adapter.setDataInvalidate();
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the session type across recreation; preLoadData reads it back into the static
        // field.
        outState.putInt(KEY_SESSION_TYPE, session_type);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);

        if (savedInstanceState != null) {
            session_type = savedInstanceState.getInt(KEY_SESSION_TYPE);
        }

        // initUI attaches this adapter to the list, so it has to exist before that call.
        adapter = new MessageSessionAdapter(this, mAccount, session_type);

        runGetUnreadMsgSessionsTask();
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_session);
    }

    @Override
    protected void initUI() {
        super.initUI();
        lvSession = (ListView) findViewById(com.sellarel.mcloud.kidney.R.id.lv_sessions);
        lvSession.setAdapter(adapter);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the adapter holds a list here; if none was loaded, getItem returns null
                // and ChatRoomActivity receives null.
                final MessageSession session = (MessageSession) adapter.getItem(position);
                ChatRoomActivity.callMe(MessageSessionActivity.this, session);
            }
        });

        lvSession.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                final MessageSession item = (MessageSession) adapter.getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageSessionActivity.this);
                builder.setTitle(item.getSessionTitle());
                // The dialog's options come from the chattag string array. Only the first option
                // (index 0) has an action.
                builder.setItems(getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.chattag), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The session is marked with action flag 1001 and saved back to
                                // MessageSessionCache; the list is then reloaded so the change
                                // appears.
                                item.setActionFlag(1001);
                                MessageSessionCache.flushSession(item);
                                adapter.setDataInvalidate();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            // Rereads the cache each time the screen returns to the foreground, so rows reflect
            // changes made while it was hidden.
            adapter.setDataInvalidate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored; only this event restarts the unread-session task.
        if (evt.getPropertyName().equals("property_refresh_chatroom")) {
            runGetUnreadMsgSessionsTask();
        }
    }
}
