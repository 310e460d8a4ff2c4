/*
 * Blood sugar entry screen inside MeasureActivity: the user types or picks a value, sets date,
 * time and meal state, and confirms from the action bar. On attach it reads the unit setting; view
 * creation defaults the time and meal state from the clock; the value is validated on focus loss
 * and again on confirm. Confirm takes one of two paths keyed by the activity's
 * key_current_supplement config: otherwise the value, unit and time go in a Bundle to the
 * activity's result fragment, while in supplement mode a BloodSugar record is built and saved
 * through BloodSugarResultController. YMD, HM and measureState are shared by the pickers and both
 * confirm paths.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarResultController;
import com.sellarel.cloud.widget.ShowDateTimeUtils;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.profile.R;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.numberpicker.NumberPickerUtil;

import java.util.Calendar;

/**
 * 血糖输入
 */
public class BloodSugarInputFragment extends BluetoothFragment implements View.OnClickListener {

    EditText tvBloodSugarInput;
    TextView tvTime, tvState;
    MeasureActivity mActivity;
    private BloodSugar mBloodSugar;
    private CustomLinearLayout cllContainer;
    private View rootView;
    private LinearLayout llStartMeasure;
    private TextView tvInputHint, tvMeasureHint;
    private Dialog stateDialog;
    private BloodSugarResultController inputController;
    private TextView tvDate;
    private TextView tvUnit;
    /**
     * Filled by ShowDateTimeUtils; YMD[1] is later passed straight to Calendar.set, so it must
     * hold the zero-based month Calendar expects.
     */
    private int[] YMD = new int[3];// 年月日
    /**
     * Meal state code; set from the clock at view creation, recomputed when the time changes, or
     * set directly from the state dialog's selected position.
     */
    int measureState;
    private String value;

    /**
     * Always overwritten in onAttach, so this initial true never reaches the unit checks.
     */
    private boolean isMmol = true;

    /**
     * Hour, minute, second; the time dialog only rewrites the first two, so the seconds from
     * initialisation are kept.
     */
    int[] HM = new int[3];// 时分秒

    /**
     * 读取血糖单位设置，为 true 时使用 mmol/L
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MeasureActivity) activity;
        // mmol/L is used only when the setting exists and is true; a missing setting (null) falls
        // back to mg/dL rather than failing on unboxing.
        isMmol = null != ModuleProxy
                .<Boolean>findModuleSetting(MCloudModuleSetting.BS_UNIT_SWITCH)
                &&
                (Boolean) ModuleProxy.<Boolean>findModuleSetting(MCloudModuleSetting.BS_UNIT_SWITCH);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView title;
        String titleName = "";
        // The supplement flag picks the title: a fixed resource string in supplement mode, else
        // the measured person's nickname, or empty when no person is set.
        Boolean flag = mActivity.getMeasureProxy().getConfig("key_current_supplement",
                false);
        if (flag) {
            titleName = mActivity.getResources().getString(com.sellarel.mcloud.kidney.R.string.measure_surface_actionbar_title);
        } else {
            if (mActivity.getMeasureProxy().getMeasurePerson() == null) {
                titleName = "";
            } else {
                titleName = mActivity.getMeasureProxy().getMeasurePerson()
                        .getNickname();
            }
        }
        title = (TextView) v.findViewById(R.id.actionbar_title);
        title.setText(titleName);
        ImageButton btnLeft = (ImageButton) v.findViewById(R.id.actionbar_left);
        btnLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        btnLeft.setOnClickListener(this);

        ImageButton btnRight = (ImageButton) v
                .findViewById(R.id.actionbar_right);
        btnRight.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        btnRight.setOnClickListener(this);
        actionBar.setCustomView(v, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar's content insets lets the MATCH_PARENT custom view span the full bar
        // width; the null checks skip this when the custom view is not yet attached.
        if (null != actionBar.getCustomView() && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_input,
                container, false);
        // 血糖输入
        tvBloodSugarInput = (EditText) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.bloodsugar_input_etTV);
        // 日期时间
        tvDate = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_date);
        tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_time);
        // 饮食状态
        tvState = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_eat_state);
        // 测量提示
        tvMeasureHint = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_hint);
        // 输入提示(测量时间)
        tvInputHint = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_hint);
        llStartMeasure = (LinearLayout) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.ll_start_measure);
        cllContainer = (CustomLinearLayout) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.cll_fbi_container);
        //单位
        tvUnit = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_unit);
        llStartMeasure.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvState.setOnClickListener(this);
        ShowDateTimeUtils.initTime(tvDate, tvTime, YMD, HM);// 初始化时间
        // 根据当前的时间来判断其状态
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight, e.g. 07:30 gives 7 * 60 + 30 = 450, which BloodSugarUtil maps to
        // a default meal state.
        int curTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        measureState = BloodSugarUtil.requireState(curTime);
        tvState.setText(BloodSugarUtil.getMeasureStateDisplay(measureState));

        // Runs after the views exist but before state restore; it only reads the activity's proxy,
        // not these fields.
        initActionBar();

        // Restores text saved in onSaveInstanceState; an empty saved string becomes "0" so
        // Float.valueOf does not throw. In mmol mode the text is reformatted via getSugarDisplay,
        // in mg mode the raw string is shown; the unit label is only set here on restore.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("bs_input")) {
            if (mBloodSugar == null) {
                mBloodSugar = new BloodSugar();
            }
            String bsInput = savedInstanceState.getString("bs_input");
            bsInput = TextUtils.isEmpty(bsInput) ? "0" : bsInput;
            mBloodSugar.setSugar(Float.valueOf(bsInput));
            if (isMmol) {
                tvBloodSugarInput.setText(mBloodSugar.getSugarDisplay());
                tvUnit.setText(com.sellarel.mcloud.kidney.R.string.bs_unit_mmol);
            } else {
                tvBloodSugarInput.setText(bsInput);
                tvUnit.setText(com.sellarel.mcloud.kidney.R.string.bs_unit_mg);
            }

        }
        //判断是否是补充测量   判断进入个体化测量界面类型
		  boolean isSupplement = mActivity.getMeasureProxy().getConfig("key_current_supplement", false);
        // Supplement mode shows the start-measure row, which also decides the confirm path in
        // onClick through its visibility.
        if (isSupplement) {
            llStartMeasure.setVisibility(View.VISIBLE);
            tvMeasureHint.setVisibility(View.VISIBLE);
            tvMeasureHint.setText(getString(com.sellarel.mcloud.kidney.R.string.add_record_measure_hint,
                    getString(com.sellarel.mcloud.kidney.R.string.bs_device)));
            tvInputHint.setText(getString(com.sellarel.mcloud.kidney.R.string.add_record_input_hint,
                    getString(com.sellarel.mcloud.kidney.R.string.bs_device)));
        } else {
            llStartMeasure.setVisibility(View.GONE);
            tvMeasureHint.setVisibility(View.GONE);
            tvInputHint.setText(com.sellarel.mcloud.kidney.R.string.add_record_measure_time_hint);
        }

        tvBloodSugarInput.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setText below fires afterTextChanged again, and the flag
            // makes that nested call return at once.
            boolean isChanged = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    //ignore recursive modification
                    return;
                }

                String str = s.toString();
                isChanged = true;
                boolean cutFlag = false;
                // Scans from the end for a dot that sits exactly two characters before the end,
                // e.g. "5.67" has its dot at index 1 = 4 - 3, so the text is cut to "5.6"; since
                // this runs on each keystroke, typed input keeps at most one decimal digit.
                for (int i = str.length() - 1; i >= 0; i--) {
                    if ('.' == str.charAt(i)) {
                        if (i == str.length() - 3) {
                            cutFlag = true;
                            str = str.substring(0, i + 2);
                            // Drops a trailing dot that the cut would otherwise leave behind.
                            if (str.endsWith(".")) {
                                str = str.substring(0, i + 1);
                            }
                            break;
                        } else {
                            continue;
                        }

                    }
                }

                // setText is only called when something was cut, so ordinary typing does not move
                // the cursor.
                if (cutFlag) {
                    tvBloodSugarInput.setText(str);
                }
                isChanged = false;
            }
        });

        tvBloodSugarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Validates as soon as the field loses focus, clearing an out-of-range value
                    // before confirm.
                    checkSugar();
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true when the input must be rejected: either out of range (judgeRange already warned
     * and cleared the field) or unparsable, in which case the exception is caught, a toast is
     * shown and the initial true is returned. Empty text returns true as well; both confirm paths
     * check for empty first.
     */
    final boolean checkSugar() {
        boolean isChecked = true;

        if (!TextUtils.isEmpty(tvBloodSugarInput.getText().toString())) {
            try {
                isChecked = judgeRange();
            } catch (Exception e) {
                Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.ille_input, Toast.LENGTH_SHORT).show();
            }
        }
        return isChecked;
    }

    /**
     * Despite its name, isChecked becomes true only when the value is outside the allowed range;
     * throws NumberFormatException on unparsable text, which checkSugar handles.
     */
    private boolean judgeRange() {
        boolean isChecked = false;
        Float sugarValue = Float.parseFloat(tvBloodSugarInput.getText()
                .toString());
        if (isMmol) {
            // The mmol bounds 0.6–33.8 match the mg bounds 10.8–608.4 at a factor of 18 (0.6 × 18
            // = 10.8, 33.8 × 18 = 608.4).
            if (sugarValue < 0.6f || sugarValue > 33.8f) {
                Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.sugar_not_pass_max_value, Toast.LENGTH_SHORT)
                        .show();
                isChecked = true;
                tvBloodSugarInput.setText("");
            }
        } else {
            if (sugarValue < 10.8f || sugarValue > 608.4f) {
                Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.sugar_not_pass_max_value_mg, Toast.LENGTH_SHORT)
                        .show();
                isChecked = true;
                tvBloodSugarInput.setText("");
            }
        }
        return isChecked;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Trimmed text is what onCreateView reads back under the same "bs_input" key.
        outState.putString("bs_input", tvBloodSugarInput.getText().toString()
                .trim());
        super.onSaveInstanceState(outState);
    }


    /**
     * Confirm path used outside supplement mode: validates, stores the meal state in the proxy
     * config, stops measuring and hands the value to the result fragment instead of saving here.
     */
    private void toResultFragment() {
        value = tvBloodSugarInput.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ErrorDialogUtil.showErrorToast(mActivity, 13,
                    11418);
            return;
        }

        if (checkSugar()) {
            return;
        }
        mActivity.getMeasureProxy().setConfig(
                "measureState", measureState);
        sendStopMeasure();
        Bundle data = new Bundle();
        data.putString("blood_sugar", value);
        data.putBoolean("isMmol", isMmol);
        Calendar instance = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of the current time in place, so measureTime
        // carries the current millisecond fraction.
        instance.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1], HM[2]);
        data.putLong("measureTime",
                instance.getTimeInMillis());
        mActivity.renderResultFragment(data);
    }

    /**
     * 完成输入
     */
    private void completeInputting() {
        // Measuring is paused before validation, so it stays paused when the input is rejected and
        // the method returns early.
        sendPauseMeasure();
        String input = tvBloodSugarInput.getText().toString()
                .trim();

        if (TextUtils.isEmpty(input)) {
            ErrorDialogUtil.showErrorToast(mActivity, 13,
                    11418);
            return;
        }


        if (checkSugar()) {
            return;
        }

        // 判断是否合法的输入，如果不合法则toast提示，合法则继续下一步。
        if (!TextUtils.isEmpty(input)) {

            Calendar instance = Calendar.getInstance();
            instance.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1], HM[2]);
            CloudMeasureModuleCentreRoot.getInstance()
                    .obtain(AccountProxy.getInstance().getCurrentAccount(), MCloudDevice.BS);
            // The controller is created in onActivityCreated, so this path relies on the activity
            // having been created before the user can confirm.
            mBloodSugar = inputController.createBloodSugarByValue(null, input,
                    instance.getTimeInMillis(), isMmol, measureState);
            inputController.saveRecord(mActivity.getPerson(), mBloodSugar, new ITaskCallback() {
                @Override
                public void onComplete(int status, Object msg) {
                    // The callback may arrive after the screen is gone; toasts and finish are
                    // skipped when the activity is null or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        switch (status) {
                            // 11612 shows a toast and closes the activity, 11613 and 11614 show
                            // the same toast and keep the screen open, 11615 and 11616 close
                            // silently; any other status does nothing.
                            case 11612:
                                ErrorDialogUtil.showErrorToast(
                                        mActivity,
                                        13,
                                        11450);
                                mActivity.finish();
                                break;
                            case 11613:
                                ErrorDialogUtil.showErrorToast(mActivity,
                                        13,
                                        11451);
                                break;
                            case 11614:
                                ErrorDialogUtil.showErrorToast(mActivity,
                                        13,
                                        11451);
                                break;
                            case 11615:
                            case 11616:
                                mActivity.finish();
                        }
                    }
                }
            });

            // Runs right after saveRecord returns, whatever status the callback later reports.
            sendStopMeasure();

        } else {
            ErrorDialogUtil.showErrorToast(mActivity, 13,
                    11418);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;
            // The keyboard is dismissed first; the start-measure row's visibility, fixed by the
            // supplement flag in onCreateView, chooses between handing off to the result screen
            // and saving directly.
            case R.id.actionbar_right:
                mActivity.keyBoardCancel();
                if (llStartMeasure.getVisibility() == View.GONE) {
                    toResultFragment();
                } else {
                    completeInputting();
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.ll_start_measure:
                mActivity.renderConnectFragment(null);
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_show_date:
                showDate();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_show_time:
                showTime();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_eat_state:// 饮食状态
                showState();
                break;
            case com.sellarel.mcloud.kidney.R.id.bloodsugar_input_etTV: // 血糖输入框
                inputBloodSugar();
                break;
        }

    }


    private void showDate() {
        ShowDateTimeUtils.showDate(getActivity(), tvDate, tvTime, YMD, HM);
    }

    private void showTime() {
        ShowDateTimeUtils.showTime(mActivity, YMD, HM, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                HM[0] = hourOfDay;
                HM[1] = minute;
                // Seconds keep their earlier value in the display since the time dialog only sets
                // hour and minute.
                tvTime.setText(String.format("%02d:%02d:%02d", HM[0], HM[1], HM[2]));
                int curTime = hourOfDay * 60 + minute;
                // Changing the time recomputes the meal state from the clock, replacing any state
                // picked earlier in the state dialog.
                measureState = BloodSugarUtil.requireState(curTime);
                tvState.setText(BloodSugarUtil.getMeasureStateDisplay(measureState));
            }
        });
    }

    private void showState() {
        BloodSugarConfigurationDialog builder = new BloodSugarConfigurationDialog(
                getActivity(), mActivity.getMeasureProxy());
        builder.setOnItemSelectListener(new BloodSugarConfigurationDialog.ItemSelectListener() {
            @Override
            public void onSelect(int position) {
                // The dialog's list position is stored directly as the meal state code.
                measureState = position;
                tvState.setText(BloodSugarUtil.getMeasureStateDisplay(measureState));
            }
        });
        stateDialog = builder.createDialog();
        // createDialog may return null, in which case nothing is shown.
        if (stateDialog != null) {
            stateDialog.show();
        }
    }

    private void inputBloodSugar() {
        float defaultSugar = 6;
        int defaultUnit = 0;
        // Splits the current text into picker wheels, e.g. "5.6" gives 5.6f, then "5.6" split at
        // the dot yields fractional digit 6 and integer part 5; "5" becomes 5.0 and a fractional
        // digit of 0.
        if (!tvBloodSugarInput.getText().toString().isEmpty()) {
            defaultSugar = Float.valueOf(tvBloodSugarInput.getText().toString());
            String decimal = String.valueOf(defaultSugar).split("\\.")[1];
            defaultUnit = Integer.parseInt(decimal.substring(0, 1));
        }
        int[] maxSugarInt = new int[]{33, 8};//小于33.8
        int[] minSugarInt = new int[]{0, 6};//大于0.6
        // The picker is labelled mmol/L with wheels 0–33 and 0–9 bounded by 0.6 and 33.8,
        // regardless of isMmol.
        NumberPickerUtil.showDivideNumberPicker(getActivity(),
                (int) defaultSugar, 0, 33,
                defaultUnit, 0, 9, minSugarInt, maxSugarInt,
                getString(com.sellarel.mcloud.kidney.R.string.blood_sugar),
                getString(com.sellarel.mcloud.kidney.R.string.bs_unit_mmol),
                new NumberPickerUtil.onDialogChooseListener() {
                    @Override
                    public void onConfirm(Object o) {
                        double bsv = Double.valueOf(String.valueOf(o));
                        // Rounds to one decimal, e.g. 5.649 becomes round(56.49) / 10 = 5.6;
                        // setText then passes through the text watcher above.
                        bsv = Math.round(bsv * 10.0) / 10.0;
                        tvBloodSugarInput.setText("" + bsv);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // Back in supplement mode closes the activity; otherwise it returns to the device connect
        // screen.
        boolean isSupplement = mActivity.getMeasureProxy().getConfig("key_current_supplement", false);
        if (isSupplement) {
            mActivity.finish();
        } else {
            mActivity.renderConnectFragment(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView; completeInputting is the only user of this
        // controller.
        inputController = new BloodSugarResultController();
    }
}
