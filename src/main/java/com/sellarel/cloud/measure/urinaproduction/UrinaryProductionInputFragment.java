/*
 * Lets the user type a urine-volume value and pick a date and time, then either opens the result
 * screen or, in supplement mode, saves the record at once and ends the measurement. onAttach must
 * run first: it casts the host to MeasureActivity and sets up the controller and the contact
 * person that the later steps use. The YMD and HM arrays are handed to ShowDateTimeUtils with the
 * date and time views, and they are read back as Calendar fields when the measure time is built. A
 * TextWatcher range-checks the value while it is typed, and the action-bar buttons and the date
 * and time labels all share one onClick.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionResultController;
import com.sellarel.cloud.widget.ShowDateTimeUtils;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.profile.R;

import java.util.Calendar;

public class UrinaryProductionInputFragment extends BluetoothFragment implements View.OnClickListener {

    /**
     * Person the record is saved for, fetched from the host activity in onAttach.
     */
    private ContactPerson cp;
    MeasureActivity mActivity;

    private TextView tvDate;
    private TextView tvTime;
    EditText etValue;
    String inputText;
    private String urinaP;
    private UrinaryProductionResultController controller;
    private UrinaryProduction up;
    private int value;
    /**
     * Date picked for the record as year, month, day, passed as Calendar's YEAR, MONTH and DATE
     * fields, with MONTH counted from zero (0 = January).
     */
    private int[] YMD = new int[3];
    /**
     * Time picked for the record as hour, minute, second; completeMeasure reads only the first two
     * slots.
     */
    private int[] HM = new int[3];

    int parsedValue;      //记录当前输入值

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MeasureActivity.
        mActivity = (MeasureActivity) activity;
        controller = new UrinaryProductionResultController();
        cp = mActivity.getPerson();
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams barParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(com.sellarel.mcloud.kidney.R.string.record_up);
        ImageButton left = (ImageButton) view.findViewById(R.id.actionbar_left);
        left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        left.setOnClickListener(this);
        ImageButton right = (ImageButton) view.findViewById(R.id.actionbar_right);
        right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        right.setOnClickListener(this);

        actionBar.setCustomView(view, barParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Setting the Toolbar's content insets to zero lets the custom view span the full bar
        // width; this only works if the custom view's parent is a Toolbar.
        if (actionBar.getCustomView() != null) {
            if ((actionBar.getCustomView().getParent() != null)) {
                final Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_up_input, container, false);
        initView(rootView);
        initLinstener();
        // Runs after initView, because it writes into tvDate and tvTime.
        ShowDateTimeUtils.initTime(tvDate, tvTime, YMD, HM);
        return rootView;
    }

    private void initView(View rootView) {
        etValue = (EditText) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_uv);
        tvDate = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_date);
        tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_time);
    }

    private void initLinstener(){
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        //校验输入值的范围
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the field calls this again with empty text, so the empty check stops
                // that second call from showing another toast.
                if (!TextUtils.isEmpty(charSequence)) {
                    inputText = charSequence.toString().trim();
                    try{
                        // Values too big for an int, such as "9999999999", or non-digits throw
                        // NumberFormatException and land in the catch, which shows a toast but
                        // leaves the text as typed.
                        parsedValue = Integer.valueOf(inputText);
                        if(parsedValue < 0){
                            // A negative entry such as "-5" is replaced by "0", which triggers the
                            // watcher again and then parses without error.
                            etValue.setText("0");
                        }else if(parsedValue > 99999){
                            Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.up_not_pass_max_value, Toast.LENGTH_SHORT).show();
                            etValue.setText("");
                        }
                    }catch (Exception e){
                        Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.ille_input, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // Back finishes the whole activity instead of popping to an earlier fragment.
        getActivity().finish();
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                mActivity.finish();
                break;
            case R.id.actionbar_right:
                toResult();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_input_date:
                showDate();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_input_time:
                showTime();
                break;
            default:
                break;
        }
    }


    /**
     * 根据是否为补录模式跳转不同
     */

    private void toResult() {
        // The "key_current_supplement" config flag, false by default, chooses between saving
        // directly (supplement mode) and going on to the result fragment.
        if (mActivity.getMeasureProxy().getConfig("key_current_supplement", false)){
            // completeMeasure only runs when MultiClickUtil.doFilterMultiClick, keyed by
            // "rightButton", calls back onValidEventRunning.
            MultiClickUtil.doFilterMultiClick("rightButton", new MultiClickUtil.IMultiClickEvent() {
                @Override
                public void onValidEventRunning() {
                    completeMeasure();
                }
            });
        }else {
            toResultFragment();
        }
    }

    private void showDate() {
        ShowDateTimeUtils.showDate(getActivity(), tvDate, tvTime, YMD, HM);
    }

    private void showTime() {
        ShowDateTimeUtils.showTime(getActivity(), tvTime, null, YMD, HM);
    }

    /**
     * 跳转结果
     */
    private void toResultFragment() {
        // The trimmed text is passed on as a string without being parsed, so only emptiness is
        // checked here.
        urinaP = etValue.getText().toString().trim();
        if (TextUtils.isEmpty(urinaP)) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.up_value_not_null, Toast.LENGTH_SHORT).show();
        }else {
            hideSoftInput();
            Bundle bundle = new Bundle();
            bundle.putString("result", urinaP);
            // Calendar.set leaves MILLISECOND unchanged, so the stored time keeps the current
            // millisecond.
            Calendar calendar = Calendar.getInstance();
            calendar.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1], HM[2]);
            bundle.putLong("measureTime", calendar.getTimeInMillis());
            mActivity.renderResultFragment(bundle);
        }
    }

    /**
     * 完成本次测量（补录模式），同时结束测量
     */
    final void completeMeasure() {
        String strValue = etValue.getText().toString().trim();
        if (TextUtils.isEmpty(strValue)) {
            ToastUtils.show(getActivity(), com.sellarel.mcloud.kidney.R.string.urinary_data_empty);
            return;
        }
        try {
            // Parsing and turning the number back into a string drops leading zeros, so "007" is
            // stored as "7".
            value = Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            ToastUtils.show(getActivity(), com.sellarel.mcloud.kidney.R.string.ille_input);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Seconds are not set here, so the record keeps the current second and millisecond from
        // Calendar.getInstance.
        calendar.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1]);
        up = controller.createItemByValue("" + value, calendar.getTimeInMillis());

        controller.saveRecord(cp, up, new ITaskCallback() {
            @Override
            public void onComplete(int taskType, Object result) {
                // The callback may arrive after the screen has closed, so it returns early if the
                // activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                // Each result code leads to a toast, a finish, or both; 11612 shows the toast
                // before finishing, while 11616 finishes first. Codes not listed are ignored.
                switch (taskType) {
                    case 11612:
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                        mActivity.finish();
                        break;
                    case 11613:
                    case 11614:
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                        break;
                    case 11615:
                        mActivity.finish();
                        break;
                    case 11616:
                        mActivity.finish();
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                        break;
                    default:
                        break;
                }

            }
        });

        // The stop and close run as soon as saveRecord returns, whether or not the callback has
        // fired yet.
        sendStopMeasure();

        mActivity.close();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is only hidden when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etValue.getWindowToken(), 0);
        }
    }


}
