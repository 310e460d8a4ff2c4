/*
 * Shows one doctor reminder for a task. callMe packs the task id and a bundle holding the account,
 * preLoadData takes the account out of that bundle, and each onStart asks DoctorRemindController
 * for the task's detail. The detail is handled when an Assignment arrives on the main thread: it
 * fills the date header, and its bracketed description list goes to the adapter. EventBus
 * registration starts in onStart and ends in onDestroy.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.medication.adapter.AdapterListDoctorRemind;
import com.sellarel.medication.controllers.DoctorRemindController;

import de.greenrobot.event.EventBus;

public class DoctorRemindActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvDay;
    private TextView tvDate;
    private RecyclerView rv;
    private DoctorRemindController controller;
    private Account account;
    private Assignment assignment;
    private AdapterListDoctorRemind adr;
    /**
     * KEY_ACCOUNT holds a nested Bundle, not the account itself; the account sits inside it under
     * "Account:current_account".
     */
    public static final String KEY_ACCOUNT = "key_account";
    public static final String KEY_TASKID = "key_taskId";

    /**
     * 静态方法快速构造实例
     */
        public static void callMe(Context context, int taskID, Bundle b) {
        // b must hold the account under "Account:current_account", because preLoadData reads it
        // from this nested bundle.
        Intent intent = new Intent(context, DoctorRemindActivity.class);
        intent.putExtra(KEY_TASKID, taskID);
        intent.putExtra(KEY_ACCOUNT, b);
        context.startActivity(intent);
    }

    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.doctor_remind);
        ImageButton btLeft = (ImageButton) findViewById(R.id.actionbar_left);
        btLeft.setVisibility(View.VISIBLE);
        btLeft.setBackgroundResource(R.drawable.public_ic_back);
        btLeft.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the activity, and this check keeps it from registering
        // twice. Each call still creates a new controller and fetches the detail again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        controller = new DoctorRemindController();
        // A missing task id is requested as 0. Nothing is returned here; the result is handled in
        // onEventMainThread when an Assignment is posted.
        controller.getDoctorRemindDatail(account, getIntent().getIntExtra(KEY_TASKID, 0));
    }

    @Override
    protected void initUI() {
        super.initUI();
        // setContentView happens here, so it must run before every findViewById below and in
        // initActionBar.
        setContentView(R.layout.activity_doctor_remind);
        initActionBar();
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvDate = (TextView) findViewById(R.id.tv_date);
        rv = (RecyclerView) findViewById(R.id.rv_des);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled once the Assignment arrives.
        adr = new AdapterListDoctorRemind(this);
        rv.setAdapter(adr);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        if (getIntent() != null)
            account = (Account) getIntent().getBundleExtra(KEY_ACCOUNT).getSerializable("Account:current_account");
    }

    protected void loadData() {
        if (assignment != null) {
            // The date is shown as it is, and its third dash-separated part goes to the day view;
            // for example, "a-b-c" shows "c".
            tvDate.setText(assignment.getDoctorDate());
            if (assignment.getDoctorDate() != null) {
                String[] dateStr = assignment.getDoctorDate().split("-");
                tvDay.setText(dateStr[2]);
            }
        }
    }

    /**
     * EventBus delivers Assignment events to this method on the main thread, so the views can be
     * updated directly.
     */
    public void onEventMainThread(Assignment s) {
        if (s != null) {
            assignment = s;
            loadData();
            // Strip the surrounding brackets and split the list items.
            String str = s.getDescription() == null ? "" : s.getDescription().trim();
            // Trace: "[x, y]" becomes "x, y" and then the items "x" and " y", with the space kept.
            // Fewer than two characters gives no items, and "[]" gives one empty item.
            String[] content = str.length() < 2 ? new String[0] : str.substring(1, str.length() - 1).split(",");

            adr.setCache(content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onStart.
        EventBus.getDefault().unregister(this);
    }
}
