/*
 * Lists the contacts in the shared controller cache that the adapter marks as unsynchronized, lets
 * the user upload them all at once, and redraws the list when connection or sync properties
 * change. The adapter observes the controller, and the activity listens on PropertyCenter, only
 * between onStart and onStop. Every finish fires "property_cp_list" so other PropertyCenter
 * listeners can refresh.
 */
package com.sellarel.cloud.contact;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.adapter.AdapterListUnSynchroFriend;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class ActivityListUnSynchroFriend extends BasePermissionActivity implements View.OnClickListener,
        PropertyChangeListener {

    private ListView lv;
    private AdapterListUnSynchroFriend adapter;
    private ContactController controller;

    /**
     * Time of the last accepted batch-sync tap; -1 lets the first tap through.
     */
    private long lastCallMillis = -1;
    /**
     * Minimum gap between accepted batch-sync taps: 1000 ms.
     */
    private int intervalMillis = 1 * 1000;

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        title.setText(com.sellarel.mcloud.kidney.R.string.unsynchro);

        ImageButton leftAction = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
        leftAction.setImageResource(R.drawable.public_ic_back);
        leftAction.setOnClickListener(this);
        ImageButton rightAction = (ImageButton) actionbarView.findViewById(R.id.actionbar_right);
        rightAction.setImageResource(android.R.drawable.ic_menu_upload);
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
     * Gives the adapter the controller's cache but does not register it; registration happens in
     * onStart.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AdapterListUnSynchroFriend(this);
            if (controller != null) {
                adapter.setCache(controller.getCache());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_list_gegua_friend);
        lv = (ListView) findViewById(com.sellarel.mcloud.kidney.R.id.lv_unsynchro_contact);
        controller = ContactPersonModule.getInstance().getCacheController();

        initAdapter();

        lv.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop means the adapter and this activity get updates
        // only while the screen is visible.
        if (controller != null) {
            controller.addObserver(adapter);
        }
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.deleteObserver(adapter);
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void finish() {
        // Fired with null old and new values on every finish, whether from the back button or any
        // other route.
        PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
        super.finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                doBatchSync();
                break;
            default:
                break;
        }

    }

    private void doBatchSync() {

        // 防止短时间内重复点击
        long currentTimeMillis = System.currentTimeMillis();
        // For example, with the last tap at 4500, a tap at 5000 gives 500, which is not over 1000,
        // so it is ignored; a tap at 5600 gives 1100 and is accepted, becoming the new last tap.
        if (currentTimeMillis - lastCallMillis > intervalMillis) {
            lastCallMillis = currentTimeMillis;
        } else {
            return;
        }

        List<ContactPerson> list = adapter.getNeedSyncContactPersons();

        // A null or empty list shows a toast and sends nothing; the tap still counts toward the
        // interval.
        if (list == null || list.size() == 0) {
            ToastUtils.show(getApplicationContext(), getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_039));
            return;
        }

        List<ContactPerson> needSyncContactPersons = adapter.getNeedSyncContactPersons();
        // Makes one doAddItemsFromServer call for each contact that needs syncing.
        for (ContactPerson temp : needSyncContactPersons) {
            controller.doAddItemsFromServer(this, temp, null, true, null);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Both property names only trigger a redraw of the adapter; any other property name is
        // ignored.
        if (evt.getPropertyName().equals("property_connect_state")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (evt.getPropertyName().equals("property_contact_sync")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
