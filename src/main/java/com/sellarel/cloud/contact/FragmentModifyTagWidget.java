/*
 * Shows the members of a tag in a grid and lets the user add or remove them, with the add and
 * delete logs held by the adapter. The logs come from TemporaryData under "tag_modified_add" and
 * "tag_modified_del" on a fresh start or through refreshData. On a rebuild without
 * "key_field_from_add" they come from the saved Bundle instead. The plus cell writes the logs back
 * before opening the friend chooser, and the minus cell switches the adapter to DEL. Between
 * onStart and onStop the adapter observes the contact cache controller and the fragment listens to
 * PropertyCenter.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterModifyTagWidget;
import com.sellarel.framework.Log;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class FragmentModifyTagWidget extends BaseFragment implements
        OnClickListener, PropertyChangeListener {

    /**
     * Assigned in onCreateView and used by the listeners set in onActivityCreated, so those
     * listeners depend on the view being built first.
     */
    GridView gridView;

    /**
     * Created in onCreateView and null before it, which is why setReady, clearTheDelState,
     * getManageState and onContainerClick check it.
     */
    AdapterModifyTagWidget adapter;

    @Deprecated
    public List<ContactPerson> getAddLog() {
        // Only usable after onCreateView, since it dereferences the adapter without a check.
        return adapter.getAddLog();
    }

    @Deprecated
    public List<ContactPerson> getDelLog() {
        return adapter.getDelLog();
    }

    /**
     * 将自己设置为ready状态
     *
     * @return true 已经是初始态，false 刚刚解除删除态
     */
    public boolean setReady() {

        // Defaults to false, so a missing adapter or the ADD state also report false, the same
        // value as when DEL was just cleared.
        boolean result = false;

        if (adapter != null) {
            if (ContactManageState.INIT == adapter.getState()) {
                result = true;
            } else if (adapter.getState() == ContactManageState.DEL) {
                adapter.setState(ContactManageState.INIT);
                result = false;
            }
        }
        return result;

    }

    /**
     * 暴露的刷新接口
     */
    public void refreshData() {

        List<ContactPerson> addLog = null;
        List<ContactPerson> delLog = null;

        if (TemporaryData.containsKey("tag_modified_add")) {
            addLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
            Log.e(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Add日志:" + addLog
                    .size());
        }

        if (TemporaryData.containsKey("tag_modified_del")) {
            delLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");

            Log.e(this.getClass().getSimpleName(), this.getClass()
                    .getSimpleName() + ">>>更新了Del日志" + (delLog == null ? "0" : delLog.size()));
        }

        // Whatever was found is passed on, so a key absent from TemporaryData reaches setContent
        // as null.
        adapter.setContent(addLog, delLog);

    }

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateView when
     * "key_field_from_add" is not in TemporaryData.
     */
    private static final String KEY_FIELD_MODIFIED_ADD_LOG = "key_field_modified_add_log";
    private static final String KEY_FIELD_MODIFIED_DEL_LOG = "key_field_modified_del_log";
    private static final String KEY_FIELD_MODIFIED_STATE = "key_field_modified_state";

    @Override
    @SuppressWarnings("unchecked")
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // add | del 日志 保存
        outState.putParcelableArrayList(KEY_FIELD_MODIFIED_ADD_LOG,
                (ArrayList<ContactPerson>) adapter.getAddLog(adapter.getState()));
        // The casts require the adapter to return ArrayList instances, because
        // putParcelableArrayList takes only that type; any other List would fail with
        // ClassCastException here.
        outState.putParcelableArrayList(KEY_FIELD_MODIFIED_DEL_LOG, (ArrayList<ContactPerson>) adapter
                .getDelLog());
        // 状态 保存
        outState.putString(KEY_FIELD_MODIFIED_STATE, adapter.getState().name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_modify_tag_widget,
                container, false);
        gridView = (GridView) view.findViewById(R.id.gv_group_member);


        // A new adapter is built on every view creation, so the previous logs and state carry over
        // only through the sources read below.
        adapter = new AdapterModifyTagWidget(getActivity());
        gridView.setAdapter(adapter);

        List<ContactPerson> addLog = null;
        List<ContactPerson> delLog = null;
        ContactManageState state = null;

        // Three paths: a fresh start takes both logs from TemporaryData; a rebuild with
        // "key_field_from_add" present also uses TemporaryData; otherwise logs and state come from
        // the Bundle.
        if (savedInstanceState == null) {

            if (TemporaryData.containsKey("tag_modified_add")) {
                addLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
                Log.e(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Add日志:" + addLog
                        .size());
            }

            if (TemporaryData.containsKey("tag_modified_del")) {
                delLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");

                Log.e(this.getClass().getSimpleName(), this.getClass()
                        .getSimpleName() + ">>>更新了Del日志" + (delLog == null ? "0" : delLog.size()));
            }
        } else {
            // When this key is present, TemporaryData takes priority over the saved Bundle and the
            // saved state is not restored.
            if (TemporaryData.containsKey("key_field_from_add")) {

                TemporaryData.get("key_field_from_add");

                if (TemporaryData.containsKey("tag_modified_add")) {
                    addLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
                    Log.e(this.getClass().getSimpleName(), this.getClass()
                            .getSimpleName()
                            + ">>>更新了Add日志:" + addLog.size());
                }

                if (TemporaryData.containsKey("tag_modified_del")) {
                    delLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");

                    Log.e(this.getClass().getSimpleName(), this.getClass()
                            .getSimpleName()
                            + ">>>更新了Del日志"
                            + (delLog == null ? "0" : delLog.size()));

                }
            } else if (savedInstanceState!=null&&adapter!=null){

                addLog = savedInstanceState.getParcelableArrayList(KEY_FIELD_MODIFIED_ADD_LOG);
                delLog = savedInstanceState.getParcelableArrayList(KEY_FIELD_MODIFIED_DEL_LOG);

                String stateName = savedInstanceState.getString(KEY_FIELD_MODIFIED_STATE);

                // An unknown or missing name maps to INIT; for example, a Bundle without the state
                // key gives a null name and therefore INIT.
                state = ContactManageState.getState(stateName);

            }
        }

        adapter.setContent(addLog, delLog);

        // state stays null on both TemporaryData paths, leaving the adapter in the state its
        // constructor set.
        if (state != null) {
            adapter.setState(state);
        }



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                // Cells are told apart by the ContactPerson tag: "delFake" marks the minus cell,
                // "addFake" the plus cell, and any other tag a real member.
                final ContactPerson item = (ContactPerson) adapter.getItem(position);
                if (TextUtils.equals(item.getTag(), "delFake")) {//如果点击了“标签减号”

                    adapter.setState(ContactManageState.DEL);

                } else if (TextUtils.equals(item.getTag(), "addFake")) {//如果点击了“标签加号”

                    // The logs are parked in TemporaryData so that refreshData or a later
                    // onCreateView can load them back.
                    TemporaryData.save("tag_modified_add", adapter.getAddLog());
                    TemporaryData.save("tag_modified_del", adapter.getDelLog());

                    Intent intent = new Intent(getActivity(), ActivityChooseFriend.class);

                    startActivity(intent);

                } else {

                    // In DEL a tap removes the member, and if getCount is 0 afterwards the adapter
                    // returns to INIT; outside DEL the tap opens the friend's detail screen.
                    if (adapter.getState() == ContactManageState.DEL) {

                        adapter.remove(item);

                        if (adapter.getCount() == 0) {
                            adapter.setState(ContactManageState.INIT);
                        }
                    } else {
                        ActivityViewFriendDetail.callMe(getActivity(), item);
                    }
                }
            }
        });

        gridView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() == MotionEvent.ACTION_UP || event
                        .getAction() == MotionEvent.ACTION_OUTSIDE)) {

                    // pointToPosition gives -1 when the release lands on no cell, such as empty
                    // space below the last row, and that ends DEL mode.
                    int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());

                    if (position == -1) {
                        clearTheDelState();
                    }
                }
                // Returning false leaves the touch unconsumed, so the grid still delivers item
                // clicks.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter observes the cache controller only while started; onStop removes it, so
        // cache changes made while stopped are not delivered.
        ContactPersonModule.getInstance().getCacheController().addObserver(adapter);

        PropertyCenter.getInstance().addPropertyChangeListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        ContactPersonModule.getInstance().getCacheController().deleteObserver(adapter);

        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    public void clearTheDelState() {
        // Only DEL is reset; ADD and INIT are left as they are.
        if (adapter != null && adapter.getState() == ContactManageState.DEL) {
            adapter.setState(ContactManageState.INIT);
        }
    }

    public ContactManageState getManageState() {
        // Reports INIT while the view has not been built yet.
        return adapter == null ? ContactManageState.INIT : adapter.getState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gv_group_member:
                adapter.setState(ContactManageState.INIT);
                break;
        }

    }

    public void onContainerClick(View v) {
        ToastUtils.show(getActivity(), "点击：onContainerClick");

        // Same reset as clearTheDelState, after a toast.
        if (adapter != null && adapter.getState() == ContactManageState.DEL) {
            adapter.setState(ContactManageState.INIT);
        }
    }

    public enum ContactManageState {
        ADD,

        DEL,

        INIT;

        /**
         * Any name other than ADD or DEL, including null, maps to INIT; calling equals on the
         * constant keeps a null name from throwing.
         */
        protected static ContactManageState getState(String stateName) {

            if (ADD.name().equals(stateName)) {
                return ADD;
            } else if (DEL.name().equals(stateName)) {
                return DEL;
            }
            return INIT;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored; notifyDataSetChanged redraws the visible cells without
        // reloading the logs.
        if (TextUtils.equals(evt.getPropertyName(), "property_connect_state")
                && adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


}
