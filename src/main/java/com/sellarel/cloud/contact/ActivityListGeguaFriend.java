/*
 * Deprecated screen that lists the contacts held in the contact module's cache controller through
 * AdapterListGeguaFriend. The adapter is created once in onCreate with the controller's cache.
 * Between onStart and onStop it is registered as an observer of the controller, so cache changes
 * refresh the list. During the same window the Activity listens on PropertyCenter and refreshes
 * the list when the connection-state property fires.
 */
package com.sellarel.cloud.contact;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.adapter.AdapterListGeguaFriend;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens for its toolbar back button and for global property changes.
 */
@Deprecated
public class ActivityListGeguaFriend extends BasePermissionActivity implements View.OnClickListener,
        PropertyChangeListener {

    private AdapterListGeguaFriend adapter;
    private ListView lv;
    private ContactController controller;

    /**
     * Builds the custom action bar with a title and a back button handled in onClick.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        final LayoutParams actionbarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mCustomActionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionbar_title = (TextView) mCustomActionbarView.findViewById(R.id.actionbar_title);
        actionbar_title.setText(com.sellarel.mcloud.kidney.R.string.other_permissions);
        ImageButton image_btn = (ImageButton) mCustomActionbarView.findViewById(R.id.actionbar_left);
        image_btn.setImageResource(R.drawable.public_ic_back);
        image_btn.setOnClickListener(this);
        actionBar.setCustomView(mCustomActionbarView, actionbarLayoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar mToolbar = (Toolbar) actionBar.getCustomView().getParent();
            // 把返回图标和返回图标的文字距离屏幕两端调整下
            mToolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Creates the adapter only once; if no controller is available, the adapter is left without a
     * cache.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AdapterListGeguaFriend(this);
            if (controller != null) {
                adapter.setCache(controller.getCache());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set up before setContentView; the list lookup below needs the layout.
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_list_gegua_friend);
        lv = (ListView) this.findViewById(com.sellarel.mcloud.kidney.R.id.lv_unsynchro_contact);
        // The controller must be fetched before initAdapter, which reads its cache.
        controller = ContactPersonModule.getInstance().getCacheController();
        initAdapter();
        lv.setAdapter(adapter);

    }

    /**
     * Registration happens here and is undone in onStop, so the list only follows changes while
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.addObserver(adapter); // 当好友缓存发生改变，通知实时刷新ListView
        }
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    /**
     * Mirrors onStart so neither the controller nor PropertyCenter keeps a reference to this
     * screen once it is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.deleteObserver(adapter);
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
        }

    }

    /**
     * Only the "property_connect_state" event redraws the list; other property names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (TextUtils.equals(evt.getPropertyName(), "property_connect_state")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
