/*
 * Edits one existing medication's plan. On attach it builds a Medication from the argument bundle.
 * On start it fills the form from that object, and it fills it again when an ObtainMedicationEvent
 * arrives. A wheel dialog picks a frequency code and rebuilds the plan items shown by the adapter.
 * Complete copies the form into the medication and sends an update, and delete asks the controller
 * to remove it; both then leave through popBackStack, which cancel also uses. loadData writes into
 * the adapter, so postView must have created it before onStart runs.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ListUtils;
import com.sellarel.framework.util.StringUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.adapter.MedicationAddPlanAdapter;
import com.sellarel.medication.controllers.MedicationController;
import com.sellarel.medication.events.ObtainMedicationEvent;
import com.sellarel.medication.utils.ShowDateTimeUtils;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.WheelView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 用药计划fragment
 * <p>
 * 传入参数有medicine_id(int)(必须),medicine_name(string),medicine_start_date(string),medicine_stop_date(string),medicine_3rd_part_desc(string)
 * ,medicine_drug_id(int),medicine_alarm(boolean),medicine_freq(int),medicine_setting(string)
 */
public class MedicationPlanFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActivityMedicationContainer.OnPopBackStack {

    /**
     * Kept across onCreateView calls so the same view tree is reused; it is null only until the
     * first inflate.
     */
    private View rootView;
    private View layoutHeader;
    private CheckBox cbMedicineTerminal, cbMedicineAlarm;
    private TextView tvMedicineName, tvMedicineFunc, tvMedicineStartDate,
            tvMedicineTerminalDatePrompt;
    /**
     * Shows the label of the chosen frequency, from obtainFrequencyStr on load or from the wheel's
     * selected item.
     */
    TextView tvMedicineFrequency;
    private TextView tvMedicineStopDate;
    private Button btnDelete;
    private RelativeLayout rlMedicineTerminalDate, rlMedicinePlan;
    private RecyclerView rvMedicinePlan;

    /**
     * Created once in postView. Its content is the plan list that is validated and saved, not
     * mPlanItems directly.
     */
    MedicationAddPlanAdapter medicationAddPlanAdapter;

    private ActivityMedicationContainer mActivity;
    public static final String TAG = MedicationPlanFragment.class.getSimpleName();
    private MedicationController controller;
    private Bundle mBundle;
    private Account account;
    /**
     * Labels for the frequency wheel. Index i here must match index i of frequencies, because both
     * lookups cross between the arrays by position.
     */
    private String[] freqs;
    /**
     * Built fresh in initData on each attach, refreshed by the fetch event, and overwritten by
     * saveCurrentEnvironment before an update is sent.
     */
    private Medication medication = null;
    /**
     * Scratch list that the wheel's confirm button clears and refills before handing it to the
     * adapter.
     */
    List<MedicationAddPlanItem> mPlanItems = new ArrayList<MedicationAddPlanItem>();
    /**
     * Frequency code sent with the update; it starts at 1 until the bundle, loadData or the wheel
     * sets it.
     */
    int frequency = 1;
    /**
     * Frequency codes in the same order as freqs.
     */
    int[] frequencies;

    /**
     * Writes the account into the caller's bundle under the key initData reads back, so the passed
     * bundle itself is changed and becomes the arguments.
     */
    public static MedicationPlanFragment newInstance(Account account, @NonNull Bundle values) {
        MedicationPlanFragment instance = new MedicationPlanFragment();
        values.putSerializable("Account:current_account", account);
        instance.setArguments(values);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guard keeps a second attach of the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The host must be an ActivityMedicationContainer; any other activity fails this cast.
        mActivity = (ActivityMedicationContainer) activity;
        controller = MedicationController.getInstance();
        // Runs on every attach, so medication is rebuilt from the arguments each time and earlier
        // in-memory edits are dropped.
        initData();
    }

    private void initData() {
        frequencies = getActivity().getResources().getIntArray(R.array.ia_medication_add_frequency);
        freqs = getActivity().getResources().getStringArray(R.array.sa_medication_add_frequency);
        // With no arguments an empty bundle is used, and medicine_id then reads as 0.
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        medication = new Medication();
        medication.setMedicineID(mBundle.getInt("medicine_id"));
        // A missing name becomes an empty string rather than null.
        medication.setMedicineName(mBundle.containsKey("medicine_name") ? mBundle.getString("medicine_name") : "");
        if (mBundle.containsKey("medicine_start_date")) {
            medication.setStartTime(mBundle.getString("medicine_start_date"));
        }
        if (mBundle.containsKey("medicine_3rd_part_desc")) {
            medication.setDescription(mBundle.getString("medicine_3rd_part_desc"));
        }
        if (mBundle.containsKey("medicine_drug_id")) {
            medication.setDrugId(mBundle.getInt("medicine_drug_id"));
        }
        if (mBundle.containsKey("medicine_alarm")) {
            medication.setIsClock(mBundle.getBoolean("medicine_alarm"));
        }
        // Without this key, frequency keeps its current value and the medication's own frequency
        // is left unset.
        if (mBundle.containsKey("medicine_freq")) {
            frequency = mBundle.getInt("medicine_freq");
            medication.setFrequency(frequency);
        }
        if (mBundle.containsKey("medicine_setting")) {
            String settingStr = mBundle.getString("medicine_setting");
            medication.setStrSetting(settingStr);
            // Both the raw string and the parsed items are kept; the update call sends the raw
            // string from getStrSetting.
            List<MedicationAddPlanItem> list = MedicationAddPlanItem.parse(settingStr);
            medication.setSetting(list);
        }
        // A stop date of "0000-00-00" is treated as no stop date by loadData and
        // saveCurrentEnvironment.
        if (mBundle.containsKey("medicine_stop_date")) {
            String getTime = mBundle.getString("medicine_stop_date");
            medication.setStopTime(getTime);

        }
        if (mBundle.containsKey("Account:current_account")) {
            account = (Account) mBundle.getSerializable("Account:current_account");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Decides whether to inflate; later calls rebind the same views and re-run the setup on
        // the kept tree.
        boolean firstInflate = rootView == null;
        if (firstInflate) {
            rootView = inflater.inflate(R.layout.medication_plan_fragment, container, false);
        }
        // Needs rootView to be set, so it runs after the inflate check.
        initActionBar();
        layoutHeader = rootView.findViewById(R.id.lay_medicine_plan_header);
        cbMedicineTerminal = (CheckBox) rootView.findViewById(R.id.cb_fam_medicine_terminal);
        cbMedicineAlarm = (CheckBox) rootView.findViewById(R.id.cb_lmu_medicine_alarm);
        tvMedicineName = (TextView) rootView.findViewById(R.id.tv_lmph_medicine_name);
        tvMedicineFunc = (TextView) rootView.findViewById(R.id.tv_lmph_medicine_function);
        tvMedicineStartDate = (TextView) rootView.findViewById(R.id.tv_lmph_medicine_start_date);
        tvMedicineFrequency = (TextView) rootView.findViewById(R.id.tv_medicine_plan);
        tvMedicineStopDate = (TextView) rootView.findViewById(R.id.tv_fam_medicine_terminal_date);
        tvMedicineTerminalDatePrompt = (TextView) rootView.findViewById(R.id.medication_add_item_terminal_time_sub_title);
        btnDelete = (Button) rootView.findViewById(R.id.btn_medicine_delete);
        rlMedicineTerminalDate = (RelativeLayout) rootView.findViewById(R.id.rl_fam_medicine_terminal_date);
        rlMedicinePlan = (RelativeLayout) rootView.findViewById(R.id.rl_medication_plan);
        rvMedicinePlan = (RecyclerView) rootView.findViewById(R.id.rv_medicine_plan);
        // The layout manager is set on every call, even when the view tree is reused.
        rvMedicinePlan.setLayoutManager(new FullyLinearLayoutManager(getActivity()));

        // Each addItemDecoration call adds another decoration, so it runs only on the first
        // inflate to avoid stacked dividers.
        if (firstInflate) {
            rvMedicinePlan.addItemDecoration(new DividerItemDecoration(mActivity, 1));
        }
        rvMedicinePlan.setHasFixedSize(true);
        rvMedicinePlan.setNestedScrollingEnabled(true);

        // 复用rootView时需先从原父布局中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initActionBar() {
        // The custom toolbar becomes the support action bar. The built-in title and up arrow are
        // hidden because the text views below take their place.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cloud_toolbar);
        mActivity.setSupportActionBar(toolbar);
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView tvActionBarLeft = (TextView) rootView.findViewById(R.id.tv_actionbar_left);
        tvActionBarLeft.setVisibility(View.VISIBLE);
        tvActionBarLeft.setText(R.string.cancel_text);
        // Cancel and complete both route to onClick, which tells them apart by view id.
        tvActionBarLeft.setOnClickListener(this);

        TextView tvActionBarTitle = (TextView) rootView.findViewById(R.id.tv_actionbar_title);
        tvActionBarTitle.setText(R.string.medication_plan_actionbar_title);

        TextView tvActionBarRight = (TextView) rootView.findViewById(R.id.tv_actionbar_right);
        tvActionBarRight.setVisibility(View.VISIBLE);
        tvActionBarRight.setText(R.string.action_complete);
        tvActionBarRight.setOnClickListener(this);
    }

    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        // postView creates or reattaches the adapter, and loadListener wires the clicks; the
        // restore path below does the same.
        postView();
        loadListener();
    }

    @Override
    protected void onCloudRestoreState(Bundle values) {
        super.onCloudRestoreState(values);
        postView();
        loadListener();
    }

    private void postView() {
        // Kept across view re-creation, so the plan list survives a new onCreateView.
        if (medicationAddPlanAdapter == null) {
            medicationAddPlanAdapter = new MedicationAddPlanAdapter(getActivity());
        }
        rvMedicinePlan.setAdapter(medicationAddPlanAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the controller for this medicine by id. loadData then fills the form right away
        // from the values already held, and onEventMainThread refreshes it when an
        // ObtainMedicationEvent arrives.
        controller.obtainMedicine(getActivity(), account.getAccessToken(), "N", String.valueOf(medication.getMedicineID()), null);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking shows the stop-date row and resets its text to today. Unchecking only hides the
        // row, and saving then stores "0000-00-00".
        if (buttonView.getId() == R.id.cb_fam_medicine_terminal) {
            if (isChecked) {
                rlMedicineTerminalDate.setVisibility(View.VISIBLE);
                tvMedicineStopDate.setText(TimeUtils.getNowDate());
            } else {
                rlMedicineTerminalDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies only the start, stop and alarm values from the event; the name, frequency and plan
     * items keep their bundle values. loadData then redraws the form.
     */
    public void onEventMainThread(ObtainMedicationEvent event) {
        medication.setStartTime(event.getMedication().getStartTime());
        medication.setStopTime(event.getMedication().getStopTime());
        medication.setIsClock(event.getMedication().isClock());
        loadData();
    }

    /**
     * The alarm checkbox gets no listener because its state is read only at save time.
     */
    private void loadListener() {
        layoutHeader.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        cbMedicineTerminal.setOnCheckedChangeListener(this);
        rlMedicinePlan.setOnClickListener(this);
        tvMedicineStopDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.lay_medicine_plan_header) {// 用药功能
            performHeader();
        } else if (id == R.id.tv_actionbar_left) { // 取消
            performActionBarLeft();
        } else if (id == R.id.tv_actionbar_right) { // 完成
            performActionBarRight();
        } else if (id == R.id.btn_medicine_delete) {// 删除
            performDelete();
        } else if (id == R.id.rl_medication_plan) {
            performPlan();
        } else if (id == R.id.tv_fam_medicine_terminal_date) {
            // Opens the picker with the current time as the lower bound. The chosen date is
            // written into the stop-date text, which the save reads.
            performStartDateByCustom(tvMedicineStopDate, System.currentTimeMillis(), -1L);
        }

    }

    private void performStartDateByCustom(@NonNull final TextView view, long minTime, long maxTime) {

        ShowDateTimeUtils.showDateDialog(mActivity, Calendar.getInstance(), minTime, maxTime, new ShowDateTimeUtils.OnDateConfirmListener() {
            public void onDateConfirm(int year, int monthOfYear, int dayOfMonth) {
                // The month is zero-based, so 1 is added, and both month and day are zero-padded.
                // For example, month index 2 and day 7 become "03" and "07".
                view.setText(String.format(getString(R.string.date_format_text), String.valueOf(year),
                        monthOfYear + 1 < 10 ? "0".concat(String.valueOf(monthOfYear + 1))
                                : String.valueOf(monthOfYear + 1), dayOfMonth < 10 ? "0"
                                .concat(String.valueOf(dayOfMonth)) : String
                                .valueOf(dayOfMonth)));
            }
        });
    }

    /**
     * The wheel always starts at the first entry, whatever frequency is current. Cancel only
     * dismisses the dialog, leaving the list and frequency as they were.
     */
    private void performPlan() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.medicine_unit_select_dialog, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wv_musd_medicine_unit);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(freqs));
        wheelView.setSeletion(0);

        builder.setPositiveButton(getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The old items are cleared so that items from the previous choice never mix with
                // the new ones.
                mPlanItems.clear();
                // The field keeps the chosen code for the update. The local at the next lookup
                // holds the same code and drives the switch.
                frequency = frequencies[wheelView.getSeletedIndex()];
                tvMedicineFrequency.setText(wheelView.getSeletedItem());

                int which2 = wheelView.getSeletedIndex();
                int frequency = frequencies[which2];
                // Daily-style codes use the time-array overload, giving one item per time value.
                // For example, code 3 adds three items with times 800, 1200 and 1800, each with
                // week -1, everyWhat 11 and showWhat 30. Codes not listed leave the list empty,
                // and the save check then refuses it.
                switch (frequency) {
                    case 1: {
                        int[] times = {800};
                        setTime(mPlanItems, times, 11);
                    }
                    break;
                    case 2:
                        int[] times = {800, 1600};
                        setTime(mPlanItems, times, 11);
                        break;
                    case 3:
                        times = new int[]{800, 1200, 1800};
                        setTime(mPlanItems, times, 11);

                        break;
                    case 4:
                        times = new int[]{800, 1200, 1600, 2000};
                        setTime(mPlanItems, times, 11);

                        break;
                    case 5: {
                        int[] times2 = {800};
                        setTime(mPlanItems, times2, 13);
                    }
                    break;
                    // Codes 13 to 18 use the week overload, giving one item per week value at time
                    // 800. For example, code 15 gives three items with weeks 1, 3 and 5, everyWhat
                    // 12 and showWhat 31.
                    case 13:
                        int[] week = {1};
                        setTime(mPlanItems, 800, week, 12, 31);
                        break;
                    case 14:
                        week = new int[]{1, 4};
                        setTime(mPlanItems, 800, week, 12, 31);
                        break;
                    case 15:
                        week = new int[]{1, 3, 5};
                        setTime(mPlanItems, 800, week, 12, 31);
                        break;
                    case 16:
                        week = new int[]{1};
                        setTime(mPlanItems, 800, week, 14, 31);
                        break;
                    case 17:
                        week = new int[]{1};
                        setTime(mPlanItems, 800, week, 12, 30);
                        break;
                    case 18:
                        week = new int[]{1};
                        setTime(mPlanItems, 800, week, 12, 30);
                        break;
                }

                // The adapter receives the mPlanItems instance itself.
                medicationAddPlanAdapter.setContent(mPlanItems);
            }
        });
        builder.setView(view).setTitle(R.string.medication_plan_actionbar_title);
        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Adds one item per entry of time, with week fixed at -1 and showWhat at 30. The loop variable
     * holds a time value despite its name.
     */
    final void setTime(@NonNull List<MedicationAddPlanItem> list, @NonNull int[] time,
                       int everyWhat) {

        for (int week : time) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(week);
            item.setWeek(-1);
            item.setEveryWhat(everyWhat);
            item.setShowWhat(30);
            list.add(item);
        }
    }

    /**
     * Adds one item per week value, all sharing the same time, everyWhat and showWhat.
     */
    final void setTime(@NonNull List<MedicationAddPlanItem> list, int time,
                       @NonNull int[] week, int everyWhat, int showWhat) {

        for (int w : week) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(time);
            item.setWeek(w);
            item.setEveryWhat(everyWhat);
            item.setShowWhat(showWhat);
            list.add(item);
        }
    }

    /**
     * Only a callback task type of 0 leaves the screen; any other type keeps the user here.
     */
    private void performDelete() {
        int medicineId = medication.getMedicineID();
        final String accessToken = account.getAccessToken();
        controller.delMedicineFromServer(getActivity(), accessToken, String.valueOf(medicineId), new
                ITaskCallback() {

                    @Override
                    public void onComplete(int taskType, Object result) {

                        switch (taskType) {
                            case 0:
                                popBackStack();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Nothing happens unless the arguments carry "medicine_url".
     */
    private void performHeader() {

        Bundle mArguments = new Bundle();
        if (mBundle != null) {
            // Uses mBundle itself, not a copy, so the TAG and account keys added below also stay
            // in this fragment's arguments.
            mArguments = mBundle;
        }
        if (mArguments.containsKey("medicine_url")) {
            mArguments.putString("medicine_url", mArguments.getString("medicine_url"));
            mArguments.putString(TAG, TAG);
            mArguments.putSerializable("Account:current_account", account);
            MedicineDetailFragment circleBasicFragment = new MedicineDetailFragment();
            circleBasicFragment.setArguments(mArguments);
            mActivity.renderFragment(circleBasicFragment);
        }
    }

    /**
     * saveCurrentEnvironment changes medication before validation runs, so a refused save still
     * leaves the form values copied into it.
     */
    private void performActionBarRight() {
        Medication med = saveCurrentEnvironment(medication);
        final String token = account.getAccessToken();
        // A stop date before the start date is refused, as on the add form.
        if (!isUpdataComplete() || cbMedicineTerminal.isChecked()
                && TimeUtils.after(med.getStartTime(), med.getStopTime(), TimeUtils.DATE_FORMAT_DATE)) {
            // && binds tighter than ||. The save is refused when the plan is incomplete, or when a
            // stop date is set and falls before the start date.
            ToastUtils.show(mActivity, R.string.medication_add_data_not_complete);
            return;
        }
        // With the stop box unchecked, med.getStopTime() is the "0000-00-00" just set by
        // saveCurrentEnvironment. The alarm is read from the checkbox, and only task type 0 pops
        // back.
        controller.updateMedicine(getActivity(), token, med.getMedicineID(), med.getMedicineName(), frequency, med.getStrSetting(),
                med.getUnit(), cbMedicineAlarm.isChecked(), med.getDrugId(), med.getStartTime(),
                cbMedicineTerminal.isChecked() ? tvMedicineStopDate.getText().toString() : med.getStopTime(), false, new ITaskCallback() {

                    @Override
                    public void onComplete(int taskType, Object result) {

                        switch (taskType) {
                            case 0:
                                popBackStack();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * True only when the plan list is non-empty and no item's num compares equal to 0. For
     * example, nums 1 and 0.5 give true, nums 1 and 0 give false, and an empty list gives false.
     */
    private boolean isUpdataComplete() {
        boolean flag = false;
        List<MedicationAddPlanItem> content = medicationAddPlanAdapter.getContent();
        if (!ListUtils.isEmpty(content)) {
            for (int i = 0; i < content.size(); i++) {
                if (Float.valueOf(content.get(i).getNum()).compareTo(Float.valueOf(0f)) == 0)
                    return flag;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * mBundle is always set by initData, so this branch runs whenever the fragment was attached.
     */
    private void loadData() {
        if (mBundle != null) {
            tvMedicineName.setText(medication.getMedicineName());
            tvMedicineStartDate.setText(String.format(getString(R.string.medication_plan_start_date_text), medication.getStartTime()));
            tvMedicineFunc.setText(medication.getDescription());
            cbMedicineAlarm.setChecked(medication.isClock());
            tvMedicineFrequency.setText(obtainFrequencyStr());
            // A blank stop time leaves the checkbox and rows as they were.
            if (!StringUtils.isBlank(medication.getStopTime())) {
                // The "0000-00-00" value means no stop date: the box is cleared and the prompt is
                // shown.
                if (TextUtils.equals(medication.getStopTime(), "0000-00-00")) {
                    cbMedicineTerminal.setChecked(false);
                    tvMedicineTerminalDatePrompt.setVisibility(View.VISIBLE);
                } else {
                    // Checking the box fires the listener, which sets today's date; the setText
                    // that follows then puts back the stored stop date.
                    cbMedicineTerminal.setChecked(true);
                    tvMedicineTerminalDatePrompt.setVisibility(View.INVISIBLE);
                    rlMedicineTerminalDate.setVisibility(View.VISIBLE);
                    tvMedicineStopDate.setText(medication.getStopTime());
                }
            }
            // Each call replaces the list with what medication holds. A plan picked in performPlan
            // but not yet saved is overwritten whenever onStart or the fetch event runs again. The
            // frequency label and the frequency field are reset too.
            frequency = medication.getFrequency();
            medicationAddPlanAdapter.setContent(medication.getSetting());
        }
    }

    /**
     * Finds the position of the medication's frequency code in frequencies and returns the label
     * at that position in freqs. For example, a code found at index 1 returns freqs[1].
     */
    private String obtainFrequencyStr() {
        int index = -1;
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] == medication.getFrequency()) {
                index = i;
                break;
            }
        }

        return freqs[index];
    }

    /**
     * Changes and returns the same object it is given: frequency, adapter items, stop date (the
     * picked text or "0000-00-00") and alarm state.
     */
    private Medication saveCurrentEnvironment(Medication medication) {
        medication.setFrequency(frequency);
        medication.setSetting(medicationAddPlanAdapter.getContent());
        medication.setStopTime(cbMedicineTerminal.isChecked() ? tvMedicineStopDate.getText().toString() : "0000-00-00");
        medication.setIsClock(cbMedicineAlarm.isChecked());
        return medication;
    }

    /**
     * Cancel saves nothing and only goes back.
     */
    private void performActionBarLeft() {
        popBackStack();
    }

    /**
     * Chooses where to go by which caller tag the arguments hold; the first match wins. The
     * dose-remind and add screens get the bundle forwarded, and the archive caller closes the
     * activity.
     */
    @Override
    public void popBackStack() {

        if (mBundle.containsKey(DoseRemindFragment.TAG)) {
            mActivity.renderFragment(DoseRemindFragment.newInstance(account, mBundle));

        }else if (mBundle.containsKey(FragmentMedication.TAG)) {
            mActivity.renderFragment(FragmentMedication.newInstance(account));

        } else if (mBundle.containsKey(MedicationArchiveFragment.TAG)) {
            mActivity.finish();

        } else if (mBundle.containsKey(ArchiveCurMedicationFragment.TAG)) {
            mActivity.renderFragment(ArchiveCurMedicationFragment.newInstance(account));

        } else {
            mActivity.renderFragment(FragmentAddMedication.newInstance(account, mBundle));
        }
    }
}
