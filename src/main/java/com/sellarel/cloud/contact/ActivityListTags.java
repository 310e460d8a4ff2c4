/*
 * Lists contact tags from the shared contact controller's cache and lets the user open, edit or
 * delete each one. A tap, or the second long-press option, puts the tag's contacts into
 * TemporaryData under "tag_modified_add", sets "tag_modified_del" to null and opens
 * ActivityModifyTag with the tag and source 1. The first long-press option opens a confirmation
 * dialog; confirming asks the server to clear the tag and, on success, updates the local cache.
 * The adapter observes the controller from onCreate until onDestroy, and the tag field carries the
 * long-pressed name into the dialog callbacks.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterListTags;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import java.util.List;

public class ActivityListTags extends BasePermissionActivity implements View.OnClickListener {

    private ListView lv;
    ContactController controller;
    AdapterListTags adapter;
    /**
     * The confirmation dialog, built on first use and reused after that.
     */
    Dialog dialog;
    /**
     * Name of the tag last long-pressed; the long-press menu and the delete confirmation both read
     * it from here.
     */
    String tag;
    /**
     * Labels for the long-press menu, loaded from resources on each long press; option 0 deletes
     * the tag and option 1 edits it.
     */
    String[] viewtag;

    /**
     * Same custom action bar as the other contact screens, plus a right-hand add button that
     * onClick handles.
     */
    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        title.setText(com.sellarel.mcloud.kidney.R.string.group_management);

        ImageButton leftAction = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
        leftAction.setImageResource(R.drawable.public_ic_back);
        leftAction.setOnClickListener(this);
        ImageButton rightAction = (ImageButton) actionbarView.findViewById(R.id.actionbar_right);
        rightAction.setImageResource(com.sellarel.mcloud.kidney.R.drawable.serviceview_ic_add);
        rightAction.setOnClickListener(this);

        bar.setCustomView(actionbarView, layoutParams);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) bar.getCustomView().getParent(); // 去掉Toolbar左右的内边距
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Creates the adapter only once. When a controller exists, the adapter gets its cache and is
     * registered as an observer, which onDestroy undoes; without a controller the adapter has no
     * cache.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AdapterListTags(this);
            if (controller != null) {
                adapter.setCache(controller.getCache());
                controller.addObserver(adapter);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_list_tags);
        lv = (ListView) findViewById(com.sellarel.mcloud.kidney.R.id.lv_tags);
        // The controller is shared through ContactPersonModule, so tag changes made in other
        // screens reach this adapter as an observer.
        controller = ContactPersonModule.getInstance().getCacheController();

        initAdapter();

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's toString value is used as the tag name.
                String tag = adapter.getItem(position).toString();
                List<ContactPerson> tagCollect = controller.getCache().filterTagCollect(tag);
                // The tag's contacts go to the edit screen through TemporaryData rather than the
                // intent, and the removal key is set to null before that screen opens.
                TemporaryData.save("tag_modified_add", tagCollect);
                TemporaryData.save("tag_modified_del", null);
                Intent intent = new Intent(getApplicationContext(), ActivityModifyTag.class);
                intent.putExtra("key_source", 1);
                intent.putExtra("key_tag", tag);
                startActivity(intent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field because the delete confirmation runs later and reads the tag
                // from there.
                tag = adapter.getItem(position).toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityListTags.this);
                builder.setTitle(tag);
                viewtag = getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.viewtag);
                builder.setItems(viewtag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The tag's contacts are filtered again when an option is chosen, so the
                        // edit screen gets the cache contents as they are at that moment.
                        List<ContactPerson> tagCollect = controller.getCache().filterTagCollect(tag);
                        switch (which) {
                            case 0:
                                // Only opens the confirmation; the deletion itself runs in the
                                // dialog's confirm callback.
                                showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_title), getString(com.sellarel.mcloud.kidney.R.string.group_delete_tag), getString(com.sellarel.mcloud.kidney.R.string.action_delete), getString(R.string.action_cancel));
                                break;
                            case 1:
                                TemporaryData.save("tag_modified_add", tagCollect);
                                TemporaryData.save("tag_modified_del", null);
                                Intent intent = new Intent(getApplicationContext(), ActivityModifyTag.class);
                                intent.putExtra("key_source", 1);
                                intent.putExtra("key_tag", tag);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                return true;// 因为有两个事件，所以返回true;则不会触发短按事件（既不会进入点击时间的onItemClick（）方法）
            }

        });

    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter that initAdapter added, so the controller stops notifying it
        // once the screen is gone.
        if (controller != null) {
            controller.deleteObserver(adapter);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                // Adding a tag needs at least one cached contact; with an empty snapshot only a
                // toast is shown.
                if (controller.getCache().snapshot().size() > 0) {
                    startActivity(new Intent(this, ActivityChooseFriend.class));
                } else {
                    ToastUtils.show(getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_037));
                }
                break;

            default:
                break;
        }

    }

    /**
     * The dialog is built only on the first call, so texts passed in later calls are not applied.
     * Every call here passes the same delete strings, so the result is the same.
     */
    final void showPopupWindow(String title, String content, String confirmHint, String cancelHint) {

        if (dialog == null) {

            initPopupWindow(title, content, confirmHint, cancelHint);
        }

        dialog.show();
    }

    /**
     * 初始化删除分组的确认对话框
     */
    private void initPopupWindow(String title, String content, String confirmHint, String cancelHint) {

        // restart is the confirm action and exit is the cancel action; both dismiss the dialog
        // first.
        ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
            @Override
            public void restart() {
                dialog.dismiss();
                // Copies the tag into a local final, so the server callback acts on the tag that
                // was confirmed even if another long press changes the field before the reply
                // arrives.
                final String deletedTag = tag;
                controller.doMarkContactTagsFromServer(deletedTag, null, null, new ITaskCallback() {
                    @Override
                    public void onComplete(int error, Object result) {
                        switch (error) {
                            case 0:
                                // The local cache changes only after the server reports success;
                                // it updates the contacts that still carry the deleted tag.
                                controller.manageCollectLocalTag(controller.getCache().filterTagCollect(deletedTag), deletedTag, null);
                                break;
                            // Code 10001 gets its own toast, and every other nonzero code goes to
                            // ErrorDialogUtil.
                            case 10001:
                                ToastUtils.show(getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_038));
                                break;
                            default:
                                ErrorDialogUtil.showErrorToast(getApplicationContext(), 0x10, error);
                                break;
                        }
                    }
                });
            }

            @Override
            public void exit() {
                dialog.dismiss();
            }
        };

        dialog = new ErrorDialog(this, 1, listener, title, content, confirmHint, cancelHint).createDialog();

    }
}
