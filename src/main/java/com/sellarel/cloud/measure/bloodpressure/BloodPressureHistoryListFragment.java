/*
 * Wraps the blood-pressure record list inside MeasureDataActivity. It puts a custom action bar
 * with a title and a back button on the host and inflates an empty container. Once the activity is
 * created, it places a new BloodPressureListFragment in that container through the child fragment
 * manager. The back button pops the host's back stack.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;

public class BloodPressureHistoryListFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Set in onAttach; initActionBar and finish both dereference it.
     */
    private  MeasureDataActivity mdActivity;

    @Override
    protected void initActionBar() {

        final ActionBar actionBar = mdActivity.getSupportActionBar();
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        final View titlebarTitleView = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleText = (TextView) titlebarTitleView
                .findViewById(R.id.actionbar_title);
        titleText.setText(getString(com.sellarel.mcloud.kidney.R.string.history_list_pressure_title));
        ImageButton imageButton = (ImageButton) titlebarTitleView
                .findViewById(R.id.actionbar_left);
        imageButton.setImageResource(R.drawable.public_ic_back);
        imageButton.setOnClickListener(this);
        actionBar.setCustomView(titlebarTitleView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zero content insets let the custom view span the whole bar; the cast assumes the custom
        // view's parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    } 

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only a MeasureDataActivity can hold this fragment; any other host throws
        // ClassCastException.
        mdActivity = (MeasureDataActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_container, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here, after the activity exists, fills the container inflated in onCreateView.
        loadListFragment();
    }

    private void loadListFragment() {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // replace removes whatever the container already holds, so each call leaves a new list
        // fragment in place of any earlier one.
        transaction.replace(com.sellarel.mcloud.kidney.R.id.fragment_container,
                new BloodPressureListFragment());
        // Unlike commit, this does not throw if the state has already been saved, but the
        // transaction can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            finish();
            break;
        default:
            break;
        }
    }

    private void finish() {
        // Back leaves this screen by popping the host's back stack rather than finishing the
        // activity.
        mdActivity.popBackStack();
    }
}
