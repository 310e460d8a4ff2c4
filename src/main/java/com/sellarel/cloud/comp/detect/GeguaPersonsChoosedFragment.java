/*
 * Lists contact persons from the cached contact controller. Tapping a person sets that person as
 * the one to measure on the hosting MeasureActivity's measure proxy and switches to the connect
 * screen. The host must be a MeasureActivity, because onAttach casts it. On each resume a custom
 * action bar is rebuilt, and its back button, like popBackStack, calls
 * renderConnectFragment(null). measureType is read from the arguments under KEY_MEASURE_TYPE and
 * is only exposed through getMeasureType.
 */
package com.sellarel.cloud.comp.detect;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.comp.detect.adapter.GeguaPersonsChoosedAdapter;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

public class GeguaPersonsChoosedFragment extends BluetoothFragment implements
        View.OnClickListener {

    /**
     * The arguments key that onCreate reads measureType from.
     */
    public static final String KEY_MEASURE_TYPE = "measure_type";

    private ListView lv;

    GeguaPersonsChoosedAdapter adapter;

    private String measureType;

    public String getMeasureType() {
        return measureType;
    }

    MeasureActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (MeasureActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the custom title and back button are set again each time the
        // fragment comes to the front.
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        ActionBar mActionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mActionbarCustomView = mInflater.inflate(
                R.layout.custom_actionbar_with_image, null);

        TextView actionbarTitle = (TextView) mActionbarCustomView
                .findViewById(R.id.actionbar_title);
        actionbarTitle
                .setText(com.sellarel.mcloud.kidney.R.string.actionbar_title_the_researchers_chose_to_being_measured);
        ImageButton mBack = (ImageButton) mActionbarCustomView
                .findViewById(R.id.actionbar_left);
        mBack.setImageResource(R.drawable.public_ic_back);
        mBack.setOnClickListener(this);
        mActionBar.setCustomView(mActionbarCustomView, layoutParams);
        // Passing only DISPLAY_SHOW_CUSTOM replaces all display options, which hides the default
        // title and home views.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The cast assumes the parent is a Toolbar; zero insets let the custom view span the full
        // width.
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
        mActionBar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            measureType = arguments.getString(KEY_MEASURE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(
                com.sellarel.mcloud.kidney.R.layout.fragment_personnel_being_measured, container, false);

        lv = (ListView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.personnel_being_measured_list);
        return mView;
    }

    private void initAdapter() {
        // The adapter is built only once, so it survives when the view is re-created.
        if (adapter == null) {
            adapter = new GeguaPersonsChoosedAdapter(getActivity());

            ContactController controller = ContactPersonModule.getInstance()
                    .getCacheController();
            // When there is no cache controller, the adapter is left without a cache.
            if (controller != null) {
                adapter.setCache(controller.getCache());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();

        lv.setAdapter(adapter);

        // Multiple choice is turned on, but the click handler acts only on the single tapped row.
        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ContactPerson person = (ContactPerson) adapter
                        .getItem(position);
                // The tapped row's item becomes the measure person, and then the connect screen is
                // shown.
                mActivity.getMeasureProxy().setSelectMeasurePerson(person);
                mActivity.renderConnectFragment(null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // Going back shows the connect screen instead of popping the fragment back stack.
        mActivity.renderConnectFragment(null);
    }
}
