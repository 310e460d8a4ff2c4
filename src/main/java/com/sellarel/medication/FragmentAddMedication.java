/*
 * Builds and submits the form for adding one medication: its name, start and stop dates, dose
 * unit, a plan list derived from a chosen frequency, and an alarm toggle. The form state lives in
 * the views, in the fields frequency and doseUnit, and in the plan adapter. saveCurrentEnvironment
 * writes that state into mBundle, the fragment's own arguments, so it survives a trip to the
 * medicine-selection fragment; postView and loadData read it back when the form is shown again.
 * Saving checks the bundle, parses it into a Medication and sends it through MedicationController,
 * then leaves through popBackStack on success.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ListUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.adapter.MedicationAddPlanAdapter;
import com.sellarel.medication.base.TemporaryData;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.medication.utils.ShowDateTimeUtils;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.WheelView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own listener three ways: onClick dispatches on the clicked view's id,
 * onCheckedChanged reacts only to the stop-date checkbox, and popBackStack picks the screen to
 * return to.
 */
public class FragmentAddMedication extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActivityMedicationContainer.OnPopBackStack {

    public static final String TAG = FragmentAddMedication.class.getSimpleName();
    /**
     * Frequency codes stored in the field frequency. performPlan and postView match them against
     * R.array.ia_medication_add_frequency, whose entries line up index by index with the labels in
     * R.array.sa_medication_add_frequency.
     */
    public static final int MEDICATION_FREQUENCY_1_TIME_EVERYDAY = 0x01;
    public static final int MEDICATION_FREQUENCY_2_TIMES_EVERYDAY = 0x02;
    public static final int MEDICATION_FREQUENCY_3_TIMES_EVERYDAY = 0x03;
    public static final int MEDICATION_FREQUENCY_4_TIMES_EVERYDAY = 0x04;
    public static final int MEDICATION_FREQUENCY_1_TIME_2_DAYS = 0x05;
    public static final int MEDICATION_FREQUENCY_1_TIME_1_WEEK = 0x0d;
    public static final int MEDICATION_FREQUENCY_2_TIMES_1_WEEK = 0x0e;
    public static final int MEDICATION_FREQUENCY_3_TIMES_1_WEEK = 0x0f;
    public static final int MEDICATION_FREQUENCY_1_TIME_2_WEEKS = 0x10;
    public static final int MEDICATION_FREQUENCY_1_TIME_3_WEEKS = 0x11;
    public static final int MEDICATION_FREQUENCY_1_TIME_4_WEEKS = 0x12;
    /**
     * Handed to performStartDateByCustom as minDate or maxDate where the caller sets no bound of
     * its own.
     */
    public static final long INVALID_DATE = -1;
    /**
     * Static, so every instance shares it; the constructor resets it. It ends up in the bundle
     * under medicine_dose_unit_set because medicine_dose_unit is always written and cannot tell a
     * real choice from the default.
     */
    static boolean isDoseUnitSet = false;
    /**
     * Static and reset by the constructor like isDoseUnitSet; loadData copies the saved alarm
     * choice into it.
     */
    private static boolean isAlarmSet = false;
    /**
     * Changed only by confirming the plan dialog or by postView restoring medicine_freq;
     * saveCurrentEnvironment always writes it.
     */
    int frequency = MEDICATION_FREQUENCY_1_TIME_EVERYDAY;
    /**
     * Null until the user picks a unit or the bundle supplies one; saveCurrentEnvironment writes
     * the pill string in its place while it is null.
     */
    String doseUnit = null;
    /**
     * Set in onAttach to the Bundle from getArguments() when there is one, so the puts in
     * saveCurrentEnvironment and performSave land in the fragment's arguments.
     */
    Bundle mBundle;
    MedicationAddPlanAdapter medicationAddPlanAdapter;
    /**
     * Rebuilt by the plan dialog's confirm handler, then passed to the adapter with setContent.
     */
    List<MedicationAddPlanItem> mPlanItems = new ArrayList<>();
    TextView tvMedicineStartDate;
    TextView tvMedicineFrequency;
    TextView tvMedicineUnit;
    private View rootView;
    private ActivityMedicationContainer mActivity;
    private TextView tvMedicineName;
    private TextView tvMedicineTerminalDate;
    private TextView tvMedicineTerminalDatePrompt;
    private CheckBox cbMedicineAlarm;
    private CheckBox cbMedicineTerminal;
    private RelativeLayout llMedicationName;
    private RelativeLayout rlMedicineStartDate;
    private RelativeLayout rlMedicineTerminalDate;
    private RelativeLayout rlMedicineUnit;
    private RelativeLayout rlMedicinePlan;
    private RecyclerView rvMedicinePlan;
    private Account account;
    private MedicationController medicationController;

    /**
     * Resetting the static flags here means a value left by an earlier instance does not carry
     * over into a new form.
     */
    public FragmentAddMedication() {
        isDoseUnitSet = false;
        isAlarmSet = false;
    }

    /**
     * Stores the account under the key that loadData reads back.
     */
    public static FragmentAddMedication newInstance(Account account) {

        FragmentAddMedication fragment = new FragmentAddMedication();
        Bundle args = new Bundle();
        args.putSerializable("Account:current_account", account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the account to the caller's bundle and uses that bundle as the arguments. Any
     * medicine_* keys already in it become mBundle, and postView and loadData prefill the form
     * from them.
     */
    public static FragmentAddMedication newInstance(Account account, @NonNull Bundle args) {

        FragmentAddMedication fragment = new FragmentAddMedication();
        args.putSerializable("Account:current_account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an
        // ActivityMedicationContainer.
        mActivity = (ActivityMedicationContainer) activity;
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        medicationController = MedicationController.getInstance();
    }

    @Override
    protected void initActionBar() {
        // Runs on every onCreateView. The cancel and complete texts both report to onClick, which
        // tells them apart by id.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
        mActivity.setSupportActionBar(toolbar);
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView mTvLeft = (TextView) rootView.findViewById(R.id.tv_actionbar_left);
        mTvLeft.setVisibility(View.VISIBLE);
        mTvLeft.setText(R.string.cancel_text);
        mTvLeft.setOnClickListener(this);

        TextView mTvTitle = (TextView) rootView.findViewById(R.id.tv_actionbar_title);
        mTvTitle.setText(R.string.add_medication);

        TextView mTvRight = (TextView) rootView.findViewById(R.id.tv_actionbar_right);
        mTvRight.setText(R.string.action_complete);
        mTvRight.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is kept and reused when the view is created again. Inflating and
        // adding the divider decoration only once stops a second decoration being stacked on the
        // same RecyclerView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_medication, container, false);
            ((RecyclerView) rootView.findViewById(R.id.rv_medicine_plan)).addItemDecoration(new DividerItemDecoration(mActivity, 1));
        }

        initActionBar();

        llMedicationName = (RelativeLayout) rootView.findViewById(R.id.ll_medication_name);
        cbMedicineAlarm = (CheckBox) rootView.findViewById(R.id.cb_lmu_medicine_alarm);
        cbMedicineTerminal = (CheckBox) rootView.findViewById(R.id.cb_fam_medicine_terminal);
        rlMedicineStartDate = (RelativeLayout) rootView.findViewById(R.id.rl_fam_medicine_start_date);
        rlMedicineTerminalDate = (RelativeLayout) rootView.findViewById(R.id.rl_fam_medicine_terminal_date);
        rlMedicineUnit = (RelativeLayout) rootView.findViewById(R.id.rl_medication_unit);
        rlMedicinePlan = (RelativeLayout) rootView.findViewById(R.id.rl_medication_plan);
        tvMedicineStartDate = (TextView) rootView.findViewById(R.id.tv_fam_medicine_start_date);
        tvMedicineName = (TextView) rootView.findViewById(R.id.tv_medicine_name);
        tvMedicineTerminalDate = (TextView) rootView.findViewById(R.id.tv_fam_medicine_terminal_date);
        tvMedicineUnit = (TextView) rootView.findViewById(R.id.tv_medicine_unit);
        tvMedicineFrequency = (TextView) rootView.findViewById(R.id.tv_medicine_plan);
        tvMedicineTerminalDatePrompt = (TextView) rootView.findViewById(R.id.medication_add_item_terminal_time_sub_title);

        rvMedicinePlan = (RecyclerView) rootView.findViewById(R.id.rv_medicine_plan);
        rvMedicinePlan.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        rvMedicinePlan.setHasFixedSize(true);
        rvMedicinePlan.setNestedScrollingEnabled(true);

        // A reused rootView may still be attached to the previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        // postView runs before loadListener, so the setChecked call in postView does not fire
        // onCheckedChanged. The restored stop date is therefore not replaced by today's date.
        postView();
        loadListener();
    }

    @Override
    protected void onCloudRestoreState(Bundle savedInstanceState) {
        super.onCloudRestoreState(savedInstanceState);
        postView();
        loadListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, after postView. The saved start date it applies replaces the today
        // value that postView writes.
        loadData();
    }

    private void postView() {

        if (medicationAddPlanAdapter == null) {
            medicationAddPlanAdapter = new MedicationAddPlanAdapter(getActivity());
            // A form made again after the medicine selection takes back the plan, its frequency
            // and the stop date kept in mBundle; only here, once, so a later start keeps changes.
            medicationAddPlanAdapter.setContent(MedicationAddPlanItem.parse(mBundle.getString("medicine_setting", "")));
            if (!ListUtils.isEmpty(medicationAddPlanAdapter.getContent())) {
                // The saved frequency is restored only when a saved plan exists. The label shown
                // is the string at the same index as the matching code: a saved 0x0e picks the
                // label at the index whose int entry is 14. If no entry matches, the label is left
                // unchanged.
                frequency = mBundle.getInt("medicine_freq", frequency);
                final int[] frequencies = getResources().getIntArray(R.array.ia_medication_add_frequency);
                for (int i = 0; i < frequencies.length; i++) {
                    if (frequencies[i] == frequency) {
                        tvMedicineFrequency.setText(getResources().getStringArray(R.array.sa_medication_add_frequency)[i]);
                    }
                }
            }
            // "0000-00-00" is the value saveCurrentEnvironment writes when the stop-date box is
            // unchecked. Any other saved value means a stop date was set, so the box is checked
            // and the date shown.
            if (!TextUtils.equals(mBundle.getString("medicine_stop_date", "0000-00-00"), "0000-00-00")) {
                cbMedicineTerminal.setChecked(true);
                tvMedicineTerminalDatePrompt.setVisibility(View.INVISIBLE);
                rlMedicineTerminalDate.setVisibility(View.VISIBLE);
                tvMedicineTerminalDate.setText(mBundle.getString("medicine_stop_date"));
            }
        }
        // Set on every call because rvMedicinePlan is looked up again each time the view is
        // created, while the adapter is kept.
        rvMedicinePlan.setAdapter(medicationAddPlanAdapter);
        if (mBundle.containsKey("medicine_dose_unit")) {
            isDoseUnitSet = true;
            doseUnit = mBundle.getString("medicine_dose_unit");
            tvMedicineUnit.setText(doseUnit);
        }
        // When present, the saved flag overrides the true set just above. saveCurrentEnvironment
        // also writes the pill default when nothing was chosen, so only this flag says whether a
        // unit was really picked.
        if (mBundle.containsKey("medicine_dose_unit_set")) {
            isDoseUnitSet = mBundle.getBoolean("medicine_dose_unit_set");
        }
        // Today's date is a placeholder; loadData in onStart replaces it with a saved start date
        // if the bundle has one.
        tvMedicineStartDate.setText(TimeUtils.getNowDate());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_fam_medicine_terminal) {
            // Checking the box always resets the stop date to today and drops any earlier pick.
            // Unchecking only hides the row; saveCurrentEnvironment then writes "0000-00-00" in
            // place of the hidden text.
            if (isChecked) {
                tvMedicineTerminalDatePrompt.setVisibility(View.INVISIBLE);
                rlMedicineTerminalDate.setVisibility(View.VISIBLE);
                tvMedicineTerminalDate.setText(TimeUtils.getNowDate());
            } else {
                rlMedicineTerminalDate.setVisibility(View.GONE);
                tvMedicineTerminalDatePrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_medication_name) {
            performMedicineName();
        } else if (R.id.tv_actionbar_left == id) {
            popBackStack();
        } else if (R.id.tv_actionbar_right == id) {
            performSave();
        } else if (id == R.id.rl_fam_medicine_start_date) {
            performStartDateByCustom(tvMedicineStartDate, INVALID_DATE, INVALID_DATE);
        } else if (id == R.id.rl_fam_medicine_terminal_date) {
            // The stop-date picker gets the current time as its minimum and no maximum; the
            // start-date picker gets no bounds.
            performStartDateByCustom(tvMedicineTerminalDate, System.currentTimeMillis(), INVALID_DATE);
        } else if (id == R.id.rl_medication_unit) {
            performDoseUnit();
        } else if (id == R.id.rl_medication_plan) {
            performPlan();
        }
    }

    private void performPlan() {
        // The wheel shows labels from sa_medication_add_frequency, and the selected index picks
        // the code at the same position in this int array. The two arrays must stay in step.
        final int[] frequencies = getActivity().getResources().getIntArray(R.array.ia_medication_add_frequency);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.medicine_unit_select_dialog, null);
        final WheelView wheelView = (WheelView) mView.findViewById(R.id.wv_musd_medicine_unit);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(mActivity.getResources().getStringArray(R.array.sa_medication_add_frequency)));
        // The wheel always opens on its first entry, not on the frequency already chosen.
        wheelView.setSeletion(0);
        builder.setPositiveButton(getString(R.string.confirm_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The old plan is cleared first so confirming a new frequency replaces the items
                // instead of adding to them.
                mPlanItems.clear();
                tvMedicineFrequency.setText(wheelView.getSeletedItem());
                int selectIndex = wheelView.getSeletedIndex();
                frequency = frequencies[selectIndex];
                // Each case builds items through one of the setTime overloads. For example,
                // MEDICATION_FREQUENCY_2_TIMES_1_WEEK with weeks {1, 4} yields two items, both
                // with time 800, everyWhat 12 and showWhat 31, and with week 1 and week 4. An
                // unmatched code leaves the list empty, which isUpdataComplete later rejects.
                switch (frequencies[selectIndex]) {
                    case MEDICATION_FREQUENCY_1_TIME_EVERYDAY:
                        final int[] times = {800};
                        setTime(mPlanItems, times, 11);
                        break;
                    case MEDICATION_FREQUENCY_2_TIMES_EVERYDAY:
                        setTime(mPlanItems, new int[]{800, 1600}, 11);
                        break;
                    case MEDICATION_FREQUENCY_3_TIMES_EVERYDAY:
                        setTime(mPlanItems, new int[]{800, 1200, 1800}, 11);
                        break;
                    case MEDICATION_FREQUENCY_4_TIMES_EVERYDAY:
                        setTime(mPlanItems, new int[]{800, 1200, 1600, 2000}, 11);
                        break;
                    case MEDICATION_FREQUENCY_1_TIME_2_DAYS:
                        final int[] days = {800};
                        setTime(mPlanItems, days, 13);
                        break;
                    case MEDICATION_FREQUENCY_1_TIME_1_WEEK:
                        final int[] weeks1 = {1};
                        setTime(mPlanItems, 800, weeks1, 12, 31);
                        break;
                    case MEDICATION_FREQUENCY_2_TIMES_1_WEEK:
                        final int[] weeks2 = {1, 4};
                        setTime(mPlanItems, 800, weeks2, 12, 31);
                        break;
                    case MEDICATION_FREQUENCY_3_TIMES_1_WEEK:
                        final int[] weeks3 = {1, 3, 5};
                        setTime(mPlanItems, 800, weeks3, 12, 31);
                        break;
                    case MEDICATION_FREQUENCY_1_TIME_2_WEEKS:
                        final int[] weeks4 = {1};
                        setTime(mPlanItems, 800, weeks4, 14, 31);
                        break;
                    case MEDICATION_FREQUENCY_1_TIME_3_WEEKS:
                        final int[] weeks5 = {1};
                        setTime(mPlanItems, 800, weeks5, 12, 30);
                        break;
                    case MEDICATION_FREQUENCY_1_TIME_4_WEEKS:
                        final int[] weeks6 = {1};
                        setTime(mPlanItems, 800, weeks6, 12, 30);
                        break;
                    default:
                        break;
                }
                medicationAddPlanAdapter.setContent(mPlanItems);
            }
        });
        builder.setView(mView).setTitle(R.string.medication_plan_actionbar_title);
        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 根据采集时间和采集周期设置用药时间
     */
    final void setTime(@NonNull List<MedicationAddPlanItem> list, @NonNull int[] times, int everyWhere) {
        // Makes one item per entry in times, each with week -1 and showWhat 30. For example, {800,
        // 1200, 1800} with everyWhere 11 adds three items that differ only in time.
        for (int element : times) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(element);
            item.setWeek(-1);
            item.setEveryWhat(everyWhere);
            item.setShowWhat(30);
            list.add(item);
        }
    }

    /**
     * 根据采集时间,周期和展示周期设置用药时间
     */
    final void setTime(@NonNull List<MedicationAddPlanItem> list, int time, @NonNull int[] weeks, int everyWhere,
                       int showWhat) {
        // Makes one item per entry in weeks, all sharing the same time, everyWhat and showWhat, so
        // the weeks array length is the number of items added.
        for (int element : weeks) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(time);
            item.setWeek(element);
            item.setEveryWhat(everyWhere);
            item.setShowWhat(showWhat);
            list.add(item);
        }
    }

    /**
     * 选择药品的剂量单位
     */
    private void performDoseUnit() {
        // Uses the same wheel layout as the plan dialog, filled with sa_medication_add_dose_unit.
        // Only confirming changes doseUnit and sets isDoseUnitSet.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.medicine_unit_select_dialog, null);
        final WheelView wheelView = (WheelView) mView.findViewById(R.id.wv_musd_medicine_unit);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(mActivity.getResources().getStringArray(R.array.sa_medication_add_dose_unit)));
        // Always starts on the first unit, whatever was chosen before.
        wheelView.setSeletion(0);
        builder.setPositiveButton(getString(R.string.confirm_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDoseUnitSet = true;
                doseUnit = wheelView.getSeletedItem();
                tvMedicineUnit.setText(doseUnit);
            }
        });
        builder.setView(mView).setTitle(R.string.medication_dose_unit);
        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling keeps the unit chosen earlier. The flag and the displayed text are
                // left as they were.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 未被调用的方法
     */
    private void performStartDate() {

        ShowDateTimeUtils.showDateDialog(mActivity, Calendar.getInstance(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, hence month + 1. Month and day below 10 get a
                // leading zero: month index 2 and day 5 become "03" and "05" in date_format_text.
                tvMedicineStartDate.setText(String.format(getString(R.string.date_format_text), String.valueOf(year),
                        (month + 1) < 10 ? "0".concat(String.valueOf(month + 1)) : String.valueOf(month + 1),
                        (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth)));
            }
        });
    }

    /**
     * 显示一个对话框，允许选择日期
     *
     * @param target     显示在哪个TextView上面
     * @param minDate    可选择的最小日期
     * @param maxDate    可选择的最大日期
     */
    private void performStartDateByCustom(@NonNull final TextView target, long minDate, long maxDate) {
        ShowDateTimeUtils.showDateDialog(mActivity, Calendar.getInstance(), minDate, maxDate,
                new ShowDateTimeUtils.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(int year, int month, int dayOfMonth) {
                        // Same formatting as the DatePicker callback above, written into the
                        // TextView the caller passed. This is how the start and stop rows share
                        // one dialog.
                        target.setText(String.format(getString(R.string.date_format_text), String.valueOf(year),
                                (month + 1) < 10 ? "0".concat(String.valueOf(month + 1)) : String.valueOf(month + 1),
                                (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth)));
                    }
                });
    }

    private void loadListener() {
        llMedicationName.setOnClickListener(this);
        rlMedicineStartDate.setOnClickListener(this);
        cbMedicineTerminal.setOnCheckedChangeListener(this);
        rlMedicineTerminalDate.setOnClickListener(this);
        rlMedicineUnit.setOnClickListener(this);
        rlMedicinePlan.setOnClickListener(this);
    }

    // 选择模板
    private void performMedicineName() {
        // Saves the current form into mBundle first and passes that bundle on, so the values can
        // come back when this form is built again from it.
        mActivity.renderFragment(FragmentSelectMedication.newInstance(saveCurrentEnvironment(), account));
    }

    private void performSave() {
        // Since saveCurrentEnvironment writes into mBundle, the form state is stored even when
        // validation fails or the request is never sent.
        final Bundle bundle = saveCurrentEnvironment();
        if (!isUpdataComplete(bundle)) {
            ToastUtils.show(mActivity, R.string.medication_add_data_not_complete);
        } else {
            final Medication medication = new Medication();
            // Medication.parse fills the new object from the bundle keys written just above.
            Medication.parse(bundle, medication);
            // A stop date before the start date shows the same toast as missing data, and nothing
            // is sent.
            if (!isDateValid(medication)) {
                ToastUtils.show(mActivity, R.string.medication_add_data_not_complete);
                return;
            }
            medicationController.doAddItemsFromServer(mActivity, account.getAccessToken(), medication, new ITaskCallback() {

                @Override
                public void onComplete(int code, Object object) {
                    switch (code) {
                        // Only code 0 leaves the form; any other code keeps it and shows the
                        // server's message.
                        case 0:
                            // bundle and mBundle are the same object whenever mBundle is non-null,
                            // so the id is written to the arguments either way before leaving the
                            // form.
                            Medication med = (Medication) object;
                            medication.setMedicineID(med.getMedicineID());
                            mBundle.putInt("medicine_id", med.getMedicineID());
                            bundle.putInt("medicine_id", med.getMedicineID());
                            popBackStack();
                            break;
                        default:
                            // On failure the callback's object is cast to String and shown as the
                            // message.
                            ToastUtils.show(mActivity, (String) object);
                            break;
                    }
                }
            });
        }

    }

    private boolean isDateValid(Medication medication) {
        // 先判断是否设置了药品结束时间
        String start = medication.getStartTime();
        String end = medication.getStopTime();
        // A stop date of "0000-00-00" means no end and is always accepted. Otherwise the stop date
        // must be the start date (a one-day course) or pass TimeUtils.after against it in
        // DATE_FORMAT_DATE.
        return TextUtils.equals(end, "0000-00-00") || TextUtils.equals(end, start)
                || TimeUtils.after(end, start, TimeUtils.DATE_FORMAT_DATE);
    }

    private boolean isUpdataComplete(Bundle bundle) {
        // Valid only when the plan is non-empty and no item's num compares equal to 0f. Nums 1 and
        // 0.5 pass; 1 and 0 fail.
        boolean isPeriodValid = false;
        List<MedicationAddPlanItem> mItems = medicationAddPlanAdapter.getContent();
        if (!ListUtils.isEmpty(mItems)) {
            isPeriodValid = true;
            for (int i = 0; i < mItems.size(); i++) {
                MedicationAddPlanItem mItem = mItems.get(i);
                if ((Float.valueOf(mItem.getNum())).compareTo(Float.valueOf(0f)) == 0) {
                    isPeriodValid = false;
                    break;
                }
            }
        }
        // saveCurrentEnvironment always writes medicine_dose_unit and medicine_freq, so in
        // practice the result turns on the name, the start date and the plan check.
        if (bundle.containsKey("medicine_name")
                && bundle.containsKey("medicine_dose_unit")
                && bundle.containsKey("medicine_freq")
                && bundle.containsKey("medicine_start_date") && isPeriodValid) {
            return true;
        } else {
            return false;
        }
    }

    private Bundle saveCurrentEnvironment() {
        // Writes into mBundle itself, not a copy, and returns it. An empty name or start date is
        // skipped, so an older value under that key stays in place.
        Bundle bundle = mBundle == null ? new Bundle() : mBundle;
        String name = tvMedicineName.getText().toString();
        if (!name.isEmpty()) {
            bundle.putString("medicine_name", name);
        }
        String start = tvMedicineStartDate.getText().toString();
        if (!start.isEmpty()) {
            bundle.putString("medicine_start_date", start);
        }
        bundle.putInt("medicine_freq", frequency);
        // Stored as the string form of MedicationAddPlanItem.parse(list); postView turns it back
        // with parse(string).
        bundle.putString("medicine_setting", MedicationAddPlanItem.parse(
                medicationAddPlanAdapter.getContent()).toString());

        // 单位如果为null,设置初始值
        if (doseUnit == null) {
            bundle.putString("medicine_dose_unit",
                    getString(R.string.medication_dose_unit_pill));
        } else {
            bundle.putString("medicine_dose_unit", doseUnit);
        }
        bundle.putBoolean("medicine_dose_unit_set", isDoseUnitSet);
        bundle.putBoolean("medicine_alarm", cbMedicineAlarm.isChecked());
        // The "0000-00-00" sentinel is read by postView and isDateValid as no stop date.
        bundle.putString("medicine_stop_date",
                cbMedicineTerminal.isChecked() ? tvMedicineTerminalDate.getText().toString()
                        : "0000-00-00");
        return bundle;
    }

    private void loadData() {
        // The account is read from the arguments on every start; it supplies the access token used
        // by performSave and is passed on by popBackStack.
        account = (Account) getArguments().getSerializable("Account:current_account");
        if (mBundle != null) {
            tvMedicineName.setText(mBundle.containsKey("medicine_name") ? mBundle.getString(
                    "medicine_name", "")
                    : "");
            if (mBundle.containsKey("medicine_start_date")) {
                tvMedicineStartDate.setText(mBundle.getString("medicine_start_date"));
            }
            // Without a saved alarm choice, the alarm box starts checked.
            if (mBundle.containsKey("medicine_alarm")) {
                isAlarmSet = mBundle.getBoolean("medicine_alarm");
                cbMedicineAlarm.setChecked(isAlarmSet);
            } else {
                cbMedicineAlarm.setChecked(true);
            }
        }
    }

    @Override
    public void popBackStack() {
        // If TemporaryData holds the key ArchiveCurMedicationFragment.TAG, control returns to that
        // fragment; otherwise it goes to FragmentMedication. Both receive the account. Both cancel
        // and a successful save end here.
        if (TemporaryData.containsKey(ArchiveCurMedicationFragment.TAG)) {
            TemporaryData.get(ArchiveCurMedicationFragment.TAG);
            mActivity.renderFragment(ArchiveCurMedicationFragment.newInstance(account));
        } else {
            mActivity.renderFragment(FragmentMedication.newInstance(account));
        }
    }
}
