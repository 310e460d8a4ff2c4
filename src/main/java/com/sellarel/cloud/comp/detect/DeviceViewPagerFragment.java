/*
 * A ViewPager page that shows a grid of measure modules for one ContactPerson. The owner calls
 * setContent before the view is created, and onCreateView passes the list and person to a new
 * DeviceGridViewAdapter. The list and person are not put into the Bundle: onSaveInstanceState
 * stores them in TemporaryData under keys suffixed with a per-instance id and puts only that id in
 * the Bundle. When the page is re-created, the id is read back and the data restored, unless
 * setContent has already supplied new content.
 */
package com.sellarel.cloud.comp.detect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.detect.adapter.DeviceGridViewAdapter;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.UUID;

/**
 * 设备管理ViewPager内部可切换Fragment
 */
public class DeviceViewPagerFragment extends Fragment {

    /**
     * Stored by setContent and returned by getCurPagination, but not otherwise used here.
     */
    @Deprecated
    private int curPagination = 0;

    private List<CloudMeasureModule<?>> list;

    private ContactPerson person;

    private static final String KEY_CLOUDMEASUREMODULE_LIST = "key_cloudmeasuremodule_list";
    private static final String KEY_PERSON = "key_person";
    private static final String KEY_STATE_ID = "key_state_id";

    /**
     * A random id per instance keeps each page's saved entries apart in TemporaryData; on restore
     * it is replaced by the saved id so that the keys match the ones written earlier.
     */
    private String stateId = UUID.randomUUID().toString();

    private DeviceGridViewAdapter adapter;

    private GridView gridView;

    /**
     * Set by setContent and never cleared here; the owner can read it through isNeedUpdate.
     */
    private boolean isNeedUpdate = false;
    private View rootView;


    public static DeviceViewPagerFragment newInstance() {
        DeviceViewPagerFragment f = new DeviceViewPagerFragment();
        return f;
    }

    public void setContent(int pagination, List<CloudMeasureModule<?>> list, ContactPerson person) {
        this.curPagination = pagination;
        this.list = list;
        this.person = person;
        // Marks the content as fresh, so onCreateView does not overwrite it with older saved data.
        this.isNeedUpdate = true;
    }

    public int getCurPagination() {
        return curPagination;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STATE_ID, stateId);
        // The saved entries are keyed by the constant name plus stateId, which is the same pair
        // onCreateView rebuilds.
        TemporaryData.save(KEY_PERSON + stateId, person);
        TemporaryData.save(KEY_CLOUDMEASUREMODULE_LIST + stateId, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Saved values of this page are used when it is restored and setContent supplied nothing.
        String savedId = savedInstanceState == null ? null : savedInstanceState.getString(KEY_STATE_ID);
        if (savedId != null) {
            stateId = savedId;
        }
        // Only the person key is checked, and the list is read from its own key.
        if (savedId != null && !isNeedUpdate && TemporaryData.containsKey(KEY_PERSON + stateId)) {
            person = (ContactPerson) TemporaryData.get(KEY_PERSON + stateId);
            list = (List<CloudMeasureModule<?>>) TemporaryData
                    .get(KEY_CLOUDMEASUREMODULE_LIST + stateId);
        }

        rootView = inflater.inflate(R.layout.fragment_viewpager_device, null);

        gridView = (GridView) rootView.findViewById(R.id.equipment_girdView);
        adapter = new DeviceGridViewAdapter(getActivity(), person);
        adapter.setContent(list);
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the page background finishes the hosting activity.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(getClass().getSimpleName(), "onStart");
    }

    /**
     * 刷新CloudMeasure状态
     */
    public void invalidate() {
        // adapter is created in onCreateView, so this must not be called before the view exists.
        adapter.notifyDataSetChanged();
    }
}
