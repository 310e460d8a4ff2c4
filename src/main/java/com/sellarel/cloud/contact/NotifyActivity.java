/*
 * Lists notification messages for the current account and lets the user delete one through a long
 * press and a confirmation dialog. preLoadData creates the controller and adapter, initUI builds
 * the action bar and list, and postInitUI starts a server fetch. The adapter must therefore exist
 * before initUI. Between onStart and onStop the adapter observes the controller and the activity
 * listens to PropertyCenter, fetching again on "property_refresh_notify". onDestroy removes the
 * controller from ControllerRootImpl.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sellarel.cloud.contact.adapter.NotifyMessageAdapter;
import com.sellarel.cloud.contact.controller.NotifyMessageController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NotifyActivity extends BasePermissionActivity implements
        View.OnClickListener, PropertyChangeListener {

    private ListView mListView; // 显示通知消息的listview
    private NotifyMessageAdapter mAdapter; // 管理listview的adapter

    NotifyMessageController mController;

    public static void callMe(Context context) {
        Intent intent = new Intent(context, NotifyActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already on top of the stack
        // instead of starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initActionBar() {

        final ActionBar actionbar = getSupportActionBar();

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) v.findViewById(R.id.actionbar_title);
        title.setOnClickListener(this);

        ImageButton imgButton = (ImageButton) v.findViewById(R.id.actionbar_left);
        imgButton.setImageResource(R.drawable.public_ic_back);
        imgButton.setOnClickListener(this);

        title.setText(getResources().getString(com.sellarel.mcloud.kidney.R.string.indicator_message));

        actionbar.setCustomView(v, layoutParams);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so the default title
        // and home icon are hidden.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        // When the custom view sits inside a Toolbar, its insets are zeroed so the layout spans
        // the full width; the cast assumes that the parent is a Toolbar.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        mController = new NotifyMessageController();
        mController.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        mAdapter = new NotifyMessageAdapter(this);
        // The long-press handler reads from this same cache by list position, so list positions
        // and cache indices must match.
        mAdapter.setCache(mController.getCache());
    }

    @Override
    protected void initUI() {

        initActionBar();

        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_notify);
        mListView = (ListView) findViewById(com.sellarel.mcloud.kidney.R.id.list_group_notify);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void postInitUI() {

        mController.getNewItemsFromServer(null, null, null);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // position indexes the controller cache directly, which relies on the list having
                // no header rows.
                NotifyMessage message = mController.getCache().get(position);
                // 删除
                showDeleteDialog(message);

                // The long press is not marked as consumed.
                return false;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        mController.addObserver(mAdapter);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    /**
     * 删除 弹出对话框
     */
    public void showDeleteDialog(final NotifyMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(com.sellarel.mcloud.kidney.R.string.history_list_delete_content);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage(message);
            }
        });
        // A null listener makes Cancel simply dismiss the dialog without deleting.
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.show();
    }

    /**
     * 向服务器请求删除通知消息
     */
    final void deleteMessage(final NotifyMessage message) {

        mController.deleteMessage(this.getApplicationContext(), message, new ITaskCallback() {

            @Override
            public void onComplete(int requestCode, Object result) {
                // The callback may arrive after the user has left, so the result dialog is shown
                // only while the activity is not finishing, and the task's requestCode is
                // forwarded.
                if (!isFinishing()) {
                    // 显示删除结果
                    ErrorDialogUtil.showErrorDialog(getApplicationContext(), 12, requestCode, true);
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, so the adapter gets no controller updates while the activity is
        // stopped.
        mController.deleteObserver(mAdapter);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with creating the controller in preLoadData; the adapter was already detached in
        // onStop.
        ControllerRootImpl.getInstance().removeController(mController);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the back button is handled; clicks on the title, which is also registered, do
            // nothing.
            case R.id.actionbar_left:
                finish();
                break;

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Fetches again with the same null arguments as postInitUI, and only while started,
        // because the listener is removed in onStop.
        if (event.getPropertyName().equals("property_refresh_notify")) {
            mController.getNewItemsFromServer(null, null, null);
        }
    }
}
