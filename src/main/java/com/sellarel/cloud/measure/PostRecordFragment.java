/*
 * Runs inside MeasureActivity, which supplies the action bar, setMeasureType and
 * renderResultFragment. onCreateView builds a custom bar with cancel and confirm buttons and
 * inflates the form only once, keeping rootView for reuse. onActivityCreated then wires the fields
 * and pickers to onClick. The date and time pickers write into YMD and HM through
 * ShowDateTimeUtils. toResultFragment validates the three text fields, builds a timestamp from
 * those arrays and passes a Bundle to the activity.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.widget.ShowDateTimeUtils;
import com.sellarel.framework.Config;
import com.sellarel.framework.util.ScreenUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.profile.R;

import java.util.Calendar;

/**
 * Manual blood-pressure entry with a date, a time and high, low and rate fields: confirming hands
 * them to the result screen as "high", "low", "rate" and "measureTime". It must be attached to a
 * MeasureActivity, or the cast in onAttach throws.
 */
public class PostRecordFragment extends BluetoothFragment implements
        View.OnClickListener {

    private MeasureActivity mActivity;
    private View rootView;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvStartMeasuring;
    private LinearLayout llStartMeasuring;
    private TextView tvHigh;
    private TextView tvLow;
    private TextView tvRate;
    /**
     * Shared with ShowDateTimeUtils, which fills these at init and updates them from both pickers.
     * YMD has three entries and HM three (hour, minute, second), as both write all three.
     */
    private int[] YMD = new int[3];
    private int[] HM = new int[3];


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later use of mActivity depends on this cast.
        mActivity = (MeasureActivity) activity;
    }

    @Override
    protected void initActionBar() {
        ActionBar ab = mActivity.getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView actionbarTitle = (TextView) view
                .findViewById(R.id.actionbar_title);
        // The title and icons come from other modules' resource classes, while the two button ids
        // come from this module's R, matching the ids onClick switches on.
        actionbarTitle.setText(mActivity.getResources()
                .getString(com.sellarel.mcloud.kidney.R.string.measure_surface_actionbar_title));

        ImageButton cancel = (ImageButton) view
                .findViewById(R.id.actionbar_left);
        cancel.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        cancel.setOnClickListener(this);
        ImageButton save = (ImageButton) view
                .findViewById(R.id.actionbar_right);
        save.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        save.setOnClickListener(this);
        ab.setCustomView(view, lp);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        /** this setting can remove the padding on both side */
        if (null != ab.getCustomView() && null != ab.getCustomView().getParent()) {
            ((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Called on each view creation, so the bar is rebuilt whenever the fragment's view is
        // recreated, even when rootView is reused.
        initActionBar();
        // The form is inflated, and initTime seeds YMD and HM, only the first time. Later calls
        // reuse the same views, so entered values survive.
        if (null == rootView) {
            rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_post_record,
                    container, false);
            tvDate = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_date);
            tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_time);
            ShowDateTimeUtils.initTime(tvDate, tvTime, YMD, HM);
            tvStartMeasuring = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_start_measuring);
            llStartMeasuring = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_start_measuring);
            tvHigh = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_high);
            tvLow = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_low);
            tvRate = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_rate);

        }

        // A view can have only one parent, so a reused rootView is detached from its old container
        // before it is returned for the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Listeners are set again on each activity creation. Setting them on the same views
        // replaces the previous ones.
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        llStartMeasuring.setOnClickListener(this);
        tvHigh.setOnClickListener(this);
        tvLow.setOnClickListener(this);
        tvRate.setOnClickListener(this);
    }

    /**
     * Messages delivered through the base fragment are ignored, since this screen sends no device
     * commands.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;
            case R.id.actionbar_right:
                toResultFragment();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_show_date:
                showDate();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_show_time:
                showTime();
                break;
            case com.sellarel.mcloud.kidney.R.id.ll_start_measuring:
                // Only in developer mode, this toasts the dp values of two fixed pixel sizes;
                // otherwise the tap does nothing.
                if (Config.isDeveloperMode) {
                    ToastUtils.show(mActivity,"" + ScreenUtils.pxToDp(mActivity, 26.0F));
                    ToastUtils.show(mActivity, "" + ScreenUtils.pxToDp(mActivity, 42.0F));
                }
                break;
        }
    }

    /**
     * The values go through BloodPressureModule.numericalValidation (an empty field counts as -1):
     * an empty field, or a systolic value not above the diastolic one, is refused with its code's toast.
     */
    final void toResultFragment() {
        // The trimmed strings, not the parsed numbers, go into the Bundle, so " 120 " reaches the
        // result screen as "120".
        String high = tvHigh.getText().toString().trim();
        String low = tvLow.getText().toString().trim();
        String rate = tvRate.getText().toString().trim();
        int code = BloodPressureModule.numericalValidation(TextUtils.isEmpty(high) ? -1 : Integer.parseInt(high),
                TextUtils.isEmpty(low) ? -1 : Integer.parseInt(low), TextUtils.isEmpty(rate) ? -1 : Integer.parseInt(rate));
        if (code != 0) {
            ErrorDialogUtil.showErrorToast(mActivity, 13, code);
            return;
        }
        // Reached only after a zero code, so the type is set only when a result screen follows.
        mActivity.setMeasureType("input");
        // Calendar.set overwrites year through second but not MILLISECOND, so measureTime keeps
        // the millisecond of the moment getInstance was called. The month value goes in exactly as
        // ShowDateTimeUtils stored it in YMD[1].
        Calendar calendar = Calendar.getInstance();
        calendar.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1], HM[2]);
        Bundle args = new Bundle();
        args.putString("high", high);
        args.putString("low", low);
        args.putString("rate", rate);
        args.putLong("measureTime", calendar.getTimeInMillis());
        mActivity.renderResultFragment(args);
    }

    private void showDate() {
        ShowDateTimeUtils.showDate(getActivity(), tvDate, tvTime, YMD, HM);
    }

    private void showTime() {
        // Unlike showDate, only tvTime is passed, with null in the second view slot.
        ShowDateTimeUtils.showTime(getActivity(), tvTime, null, YMD, HM);
    }

    @Override
    public void popBackStack() {
        // Finishes the host activity, so cancel leaves the whole screen instead of returning to an
        // earlier fragment.
        mActivity.finish();
    }

}
