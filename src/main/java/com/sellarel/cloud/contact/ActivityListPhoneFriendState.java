/*
 * Shows the phone's local contacts in an expandable list with every group open and an index bar,
 * then asks the server which of those numbers are registered and redraws the list with the states
 * it returns. onCreate finds the views and either requests READ_CONTACTS or, if it is already
 * granted, passes the contacts read from the content resolver to displayContact.
 * onRequestPermissionsResult takes that same path once the permission is granted. displayContact
 * builds the adapter before it starts vertyContactsTask, so the task callback, the index-bar
 * listener and expandAllContact all share that one adapter field.
 */
package com.sellarel.cloud.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.VertyContactsIfRegisterTask;
import com.sellarel.cloud.contact.adapter.AdapterListPhoneFriendState;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.profile.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机联系人设备状态
 */
public class ActivityListPhoneFriendState extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Request code for the READ_CONTACTS prompt; onRequestPermissionsResult reloads contacts only
     * for a result carrying this code.
     */
    private static final int REQUEST_MESSAGE_CODE = 0x11;
    /**
     * Used as the log tag when the combined phone string is logged before verification.
     */
    public static final String robert = "quinn";

    ExpandableListView expandLvContact;
    /**
     * Created in displayContact only when there are contacts; it stays null for an empty list, and
     * expandAllContact checks for that.
     */
    AdapterListPhoneFriendState adapter;

    private AssortView assortView;

    private LinearLayout emptyLayout;

    /**
     * Starts this screen with no extras; it loads everything it needs itself in onCreate.
     */
    public static void callMe(Context context) {
        Intent intent = new Intent(context, ActivityListPhoneFriendState.class);
        context.startActivity(intent);
    }

    /**
     * Puts a custom title-and-back-button layout into the action bar; the -1, -1 layout params are
     * MATCH_PARENT for width and height, so the custom view fills the bar.
     */
    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        title.setText(getString(com.sellarel.mcloud.kidney.R.string.contacts_biji));

        ImageButton leftAction = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
        leftAction.setImageResource(R.drawable.public_ic_back);
        leftAction.setOnClickListener(this);
        bar.setCustomView(actionbarView, layoutParams);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        // Zeroing the parent Toolbar's content insets lets the custom view reach both edges; the
        // null checks skip this when the view has no parent yet.
        if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) bar.getCustomView()
                    .getParent(); // 去掉Toolbar左右的内边距
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Updates only the first contact whose contains(phone) is true, then stops, so a later contact
     * with the same number keeps its old state. For example, with contacts A(123) and B(456),
     * phone "456" and state 1, A is skipped, B gets updateState("456", 1), and the method returns.
     * A null or empty list does nothing.
     */
    final void updateStateFromCollect(List<PhoneContact> list, String phone, int state) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (PhoneContact temp : list) {
            if (temp.contains(phone)) {
                temp.updateState(phone, state);
                return;
            }
        }
    }

    /**
     * 验证联系人在服务器的注册状态
     */
    private void vertyContactsTask(final List<PhoneContact> list) {
        // A null or empty list sends no request, so the callback below only ever runs for a list
        // that displayContact has already put into the adapter.
        if (list == null || list.size() == 0) {
            return;
        }
        // All numbers are joined by combPhones into one string and checked in a single request,
        // using the current account's access token.
        String phone = VertyContactsIfRegisterTask.combPhones(list);
        Log.d(robert, phone);
        Account mAccount = AccountProxy.getInstance().getCurrentAccount();
        VertyContactsIfRegisterTask task = new VertyContactsIfRegisterTask(mAccount.getAccessToken(), phone);
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int service, BaseResult result) {
                super.onPostExecute(service, result);
                NetworkClientResult nResult;
                // Only error code 0 is handled; any other code leaves the list as it is and shows
                // nothing.
                switch (result.getErrorCode()) {
                    case 0:
                        nResult = (NetworkClientResult) result;
                        JSONObject json = nResult.getResponseResult();
                        // Each response key is treated as a phone number and its integer value as
                        // that number's state. A key whose value is not an int throws
                        // JSONException, which is caught per key so the remaining keys still
                        // apply.
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            try {
                                String key = it.next();
                                int value = json.getInt(key);

                                updateStateFromCollect(list, key, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //验证之后呈现本地数据
                        adapter.setList(list);
                        break;
                    default:
                        break;
                }
            }
        });
        task.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_list_phone_friend_state);

        expandLvContact = (ExpandableListView) findViewById(com.sellarel.mcloud.kidney.R.id.expandlv_contacts);

        assortView = (AssortView) findViewById(com.sellarel.mcloud.kidney.R.id.assort_contact);
        assortView.setMode(AssortView.Mode.ONLINE);

        emptyLayout = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.relay_empty_view);

        // Without READ_CONTACTS, loading waits for onRequestPermissionsResult; with it, contacts
        // load straight away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_MESSAGE_CODE);
        } else {
            displayContact(ContactCache.readContacts(getContentResolver()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reloads only when the request code matches, the first permission is READ_CONTACTS and it
        // was granted; a denial loads nothing.
        if (requestCode == REQUEST_MESSAGE_CODE && permissions.length != 0 && TextUtils.equals(permissions[0], Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayContact(ContactCache.readContacts(getContentResolver()));
        }

    }

    /**
     * 显示本地手机联系人
     */
    private void displayContact(final List<PhoneContact> list) {
        // For a non-empty list this shows the index bar, hides the empty view and builds the
        // adapter. For a null or empty list it only shows the empty view.
        if (list != null && list.size() > 0) {
            assortView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            adapter = new AdapterListPhoneFriendState(this);
            adapter.setList(list);
            expandLvContact.setAdapter(adapter);
            expandLvContact.setGroupIndicator(null);
            expandLvContact.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Consuming group clicks stops a tap from collapsing a group, so the groups
                    // opened by expandAllContact stay open.
                    return true;// 默认true
                }
            });

            expandAllContact();// 展开所有联系人
            initEventCompontent();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        //验证联系人注册状态
        vertyContactsTask(list);
    }

    /**
     * Expands each group the adapter reports; it does nothing before the adapter exists.
     */
    private void expandAllContact() {
        if (expandLvContact == null || adapter == null) {
            return;
        }
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandLvContact.expandGroup(i);
        }
    }

    /**
     * While a letter on the index bar is touched, the list jumps to that letter's group and a 250
     * by 250 popup in the middle of the window shows the touched text. Lifting the finger
     * dismisses the popup and nulls it, so the next touch creates a new one. The popup layout and
     * its text view are inflated once for this listener and reused by every popup.
     */
    private void initEventCompontent() {
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            View layoutView = LayoutInflater.from(ActivityListPhoneFriendState.this).inflate(com.sellarel.mcloud.kidney.R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(com.sellarel.mcloud.kidney.R.id.content);
            PopupWindow popupWindow;

            @Override
            public void onTouchAssortUP() {

                if (popupWindow != null) {

                    popupWindow.dismiss();
                }
                popupWindow = null;

            }

            @Override
            public void onTouchAssortListener(String str, int res, char word) {

                // The touched character is looked up as a string key in the adapter's assort hash
                // list, and indexOfKey gives -1 when no group has that key. For example, if 'B' is
                // the key at index 1, the list calls setSelectedGroup(1).
                int position = adapter.getAssort().getHashList().indexOfKey(String.valueOf(word));
                if (position != -1) {
                    expandLvContact.setSelectedGroup(position);// 选择联系人
                } else {
                    // With no matching group, only res 0 scrolls to the top; any other position
                    // keeps the current scroll.
                    if (res == 0) {
                        expandLvContact.setSelection(0);
                    }
                }

                // The popup is created only on the first move after a touch begins; later moves
                // only change its text. It is not focusable, so it does not take input focus.
                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    popupWindow = new PopupWindow(layoutView, 250, 250, false);
                    popupWindow.showAtLocation(ActivityListPhoneFriendState.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                text.setText(str);

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }

    }
}
