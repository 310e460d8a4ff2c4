/*
 * Collects a person's height, birthday, gender and athlete type before a weight measurement, then
 * saves any edits and moves on to WeightConnectFragment. onAttach copies the values of the
 * activity's ContactPerson into fields. onCreateView then builds the action bar, binds the views,
 * shows the values and wires the listeners. The radio groups and the height and birthday dialogs
 * write back into those same fields. On "next", updateDate pushes the fields into the person and
 * starts a server update, either of the logged-in account or of another contact, depending on
 * whose data it is.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.base.util.PregantUtil;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.numberpick.NumberPickDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentWeightAddInfo extends BluetoothFragment implements View.OnClickListener {
    private LinearLayout llSetTall; // 身高
    private TextView tvTall;
    private LinearLayout llSetBirthday; // 出生年月 生日
    private TextView tvBirthday;
    private RadioGroup rgGender; // 性别
    private RadioButton rbMale;
    private RadioButton rbFeMale;
    private RadioGroup rgManType; // 运动员

    private RadioButton rbNormalMan;
    private RadioButton rbAmateur;
    private RadioButton rbProAthlete;

    /**
     * Working copy of the person's data; listeners and dialogs change only these fields, and only
     * updateDate writes them back to cp and the account.
     */
    boolean isMale = false;
    /**
     * Codes follow the rgManType listener: 1 normal, 2 amateur, 3 professional athlete.
     */
    Integer sportManType = 1; // 默认普通男性

    String birthday = "1990-01-01"; // 出生年月
    /**
     * Height is kept as text and may carry a decimal part, e.g. "170.5", which fillView hides but
     * keeps.
     */
    String tall = "165"; // 身高

    private TextView tvNext;

    /**
     * Set in onAttach by a cast, so the hosting activity must be a MeasureActivity or a
     * ClassCastException follows.
     */
    private MeasureActivity mActivity;
    private ContactPerson cp;
    /**
     * Snapshot of the logged-in account taken at attach time; it is cloned for the server request
     * and changed in place only after a successful update.
     */
    private Account mAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MeasureActivity) activity;
        cp = mActivity.getPerson();

        // A missing gender is treated as female.
        isMale = cp.getGender() != null ? cp.getGender() : false;
        sportManType = cp.getAthleteType();
        // A missing athlete type falls back to 1, so the unboxing switch in initListener never
        // sees null.
        sportManType = sportManType == null ? 1 : sportManType;
        birthday = cp.getBirthday();
        // Birthday and height are copied raw and may be null, empty or "null"; fillView replaces
        // those with defaults.
        tall = cp.getHeight();
        mAccount = AccountProxy.getInstance().getCurrentAccount();
        mActivity.close();
    }

    @Override
    protected void initActionBar() {
        // Relies on mActivity, so this only works after onAttach has run.
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customActionbar = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        customActionbar.findViewById(R.id.ll_action_title);
        TextView titleTv = (TextView) customActionbar
                .findViewById(R.id.actionbar_title);
        ColorStateList colors = getResources().getColorStateList(
                com.sellarel.mcloud.kidney.R.color.selector_share_white_font);
        titleTv.setTextColor(colors);
        titleTv.setText(mActivity.getPerson().getDisplayName());
        ImageView iv = (ImageView) customActionbar.findViewById(R.id.actionbar_iv);
        // The config value defaults to true when unset; in that case the image is set but hidden.
        if (mActivity.getMeasureProxy().getConfig("key_is_self_enter", true)) {
            iv.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
            iv.setVisibility(View.GONE);
        }
        ImageButton returnButton = (ImageButton) customActionbar
                .findViewById(R.id.actionbar_left);
        returnButton.setImageResource(R.drawable.public_ic_back);
        returnButton.setOnClickListener(this);

        ImageButton addButton = (ImageButton) customActionbar
                .findViewById(R.id.actionbar_right);
        addButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
        addButton.setOnClickListener(this);
        // The right button is hidden, and onClick has no case for its id, so it has no effect.
        addButton.setVisibility(View.GONE);

        actionBar.setCustomView(customActionbar, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // action bar in order to make customView have maximum display
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            // Zero insets remove the Toolbar's default start padding so the custom view can span
            // the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before fillView and initListener touch them.
        View v = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_weight_info, container, false);
        initActionBar();
        initView(v);
        fillView();
        initListener();
        return v;
    }

    private void fillView() {
        // Shows only the integer part of the height because showHeightDialog parses the displayed
        // text with Integer.valueOf. For example, "170.5" shows "170" while tall stays "170.5".
        // Empty input or the literal "null" resets both to "165".
        if (!TextUtils.isEmpty(tall)) {
            if (tall.contains(".")) {
                String[] split = tall.split("\\.");
                tvTall.setText(split[0]);
            } else if (!"null".equalsIgnoreCase(tall)){
                tvTall.setText(tall);
            }else{
                tall = "165";
                tvTall.setText(tall);
            }
        } else {
            tall = "165";
            tvTall.setText(tall);
        }
        // An empty birthday falls back to the same default as the field initializer, so
        // PregantUtil.paseDate always receives a value.
        if (!TextUtils.isEmpty(birthday)) {
            tvBirthday.setText(birthday);
        } else {
            birthday = "1990-01-01";
            tvBirthday.setText(birthday);
        }
        // Runs before initListener attaches the gender listener, so this check does not fire it;
        // isMale already holds the matching value.
        if (isMale) {
            rbMale.setChecked(true);
        } else {
            rbFeMale.setChecked(true);
        }
    }

    private void initView(View v) {
        llSetTall = (LinearLayout) v.findViewById(com.sellarel.mcloud.kidney.R.id.ll_set_tall);
        tvTall = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_tall);
        llSetBirthday = (LinearLayout) v.findViewById(com.sellarel.mcloud.kidney.R.id.ll_set_birthday);
        tvBirthday = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_birthday);
        rgGender = (RadioGroup) v.findViewById(com.sellarel.mcloud.kidney.R.id.rg_gender);
        rbMale = (RadioButton) v.findViewById(com.sellarel.mcloud.kidney.R.id.rb_male);
        rbFeMale = (RadioButton) v.findViewById(com.sellarel.mcloud.kidney.R.id.rb_female);
        rgManType = (RadioGroup) v.findViewById(com.sellarel.mcloud.kidney.R.id.rg_man_type);
        rbNormalMan = (RadioButton) v.findViewById(com.sellarel.mcloud.kidney.R.id.rb_normal_man);
        rbAmateur = (RadioButton) v.findViewById(com.sellarel.mcloud.kidney.R.id.rb_amateur);
        rbProAthlete = (RadioButton) v.findViewById(com.sellarel.mcloud.kidney.R.id.rb_pro_athlete);
        tvNext = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_next);
    }

    private void initListener() {
        llSetTall.setOnClickListener(this);
        llSetBirthday.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two gender buttons leaves isMale unchanged.
                switch (checkedId) {
                    case com.sellarel.mcloud.kidney.R.id.rb_male:
                        isMale = true;
                        break;
                    case com.sellarel.mcloud.kidney.R.id.rb_female:
                        isMale = false;
                        break;
                }

            }
        });

        rgManType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case com.sellarel.mcloud.kidney.R.id.rb_normal_man:
                        sportManType = 1;
                        break;
                    case com.sellarel.mcloud.kidney.R.id.rb_amateur:
                        sportManType = 2;
                        break;
                    case com.sellarel.mcloud.kidney.R.id.rb_pro_athlete:
                        sportManType = 3;
                        break;
                }
            }
        });
        // Runs after the listener is attached, so rgManType.check also fires it with the same
        // code. Any value other than 1 to 3, for example 0 or 4, is shown as normal and reset to
        // 1.
        switch (sportManType) {
            case 1:
                rgManType.check(com.sellarel.mcloud.kidney.R.id.rb_normal_man);
                rbNormalMan.setChecked(true);
                rbNormalMan.setSelected(true);
                break;
            case 2:
                rgManType.check(com.sellarel.mcloud.kidney.R.id.rb_amateur);
                rbAmateur.setChecked(true);
                break;
            case 3:
                rgManType.check(com.sellarel.mcloud.kidney.R.id.rb_pro_athlete);
                rbProAthlete.setChecked(true);
                break;
            default:
                rgManType.check(com.sellarel.mcloud.kidney.R.id.rb_normal_man);
                rbNormalMan.setChecked(true);
                sportManType = 1;
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // 判断是否是从别处跳入
        Bundle args = getArguments();
        // Only the presence of a key named after WeightConnectFragment's class matters. When it is
        // present, back returns to that fragment; otherwise the whole activity closes.
        if (args != null && args.containsKey(WeightConnectFragment.class.getName())) {
            mActivity.renderFragment(new WeightConnectFragment());
            return;
        }
        mActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;
            case com.sellarel.mcloud.kidney.R.id.ll_set_tall:
                showHeightDialog(tvTall);
                break;
            case com.sellarel.mcloud.kidney.R.id.ll_set_birthday:
                showBirthDayDialog(tvBirthday, com.sellarel.mcloud.kidney.R.string.birthday_setting);
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_next:
                // updateDate only starts asynchronous tasks, so navigation happens without waiting
                // for the server result.
                updateDate();
                mActivity.renderFragment(new WeightConnectFragment());
                break;
        }

    }

    private void showHeightDialog(final TextView view) {
        // The displayed text is always an integer because of fillView, e.g. "170". It becomes the
        // picker's start value within the 10 to 240 cm range.
        int value = Integer.valueOf(view.getText().toString().trim());
        NumberPickDialogUtil.showNumberPickDialog(getActivity(),
                new NumberPickDialogUtil.NumberPickDialogListener() {

                    @Override
                    public void sure(Object value) {
                        // The picker returns an Integer, so any decimal part of the old height is
                        // replaced, e.g. "172".
                        tall = (Integer) value + "";
                        view.setText(tall);
                    }

                    @Override
                    public void exit() {

                    }
                },
                10, 240, value, "cm", getString(com.sellarel.mcloud.kidney.R.string.setting_height), "确定", "取消")
                .show();
    }

    /**
     * 弹出生日时间选择对话框
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showBirthDayDialog(final TextView pageView, int stringId) {

        Calendar setDate = PregantUtil.paseDate(birthday);
        // 自制带datepick的dialog
        View view;
        AlertDialog.Builder builder;
        final DatePicker picker;
        Dialog dialog;
        view = getActivity().getLayoutInflater().inflate(
                com.sellarel.mcloud.kidney.R.layout.datepick_content, null);
        picker = (DatePicker) view.findViewById(com.sellarel.mcloud.kidney.R.id.data);
        // Calendar.MONTH is zero-based, which is the same as DatePicker's month, so no adjustment
        // is needed here.
        picker.init(setDate.get(Calendar.YEAR), setDate.get(Calendar.MONTH),
                setDate.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                    }
                });
        // Limits selection to the range from 1 January 1900 (month 0 is January) up to the current
        // time when the platform check allows it.
        if (CloudApplication.isNewAPI(Build.VERSION_CODES.HONEYCOMB)) {
            long l = System.currentTimeMillis();
            GregorianCalendar cal1 = new GregorianCalendar(1900, 0, 1);
            picker.setMinDate(cal1.getTimeInMillis());
            picker.setMaxDate(l);
        }
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(stringId);
        builder.setPositiveButton(com.sellarel.mcloud.kidney.R.string.public_submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // DatePicker months are zero-based, so 1 is added and single digits are
                // zero-padded. For example, month 2, day 5 in 1990 gives "1990-03-05", the
                // yyyy-MM-dd form that updataContact parses.
                String month = picker.getMonth() + 1 < 10 ? "0" + (picker.getMonth() + 1) : "" + (picker.getMonth() + 1);
                String day = picker.getDayOfMonth() < 10 ? "0" + picker.getDayOfMonth() : "" + picker.getDayOfMonth();
                birthday = picker.getYear() + "-" + month + "-" + day;
                pageView.setText(birthday);
            }
        }).setNegativeButton(com.sellarel.mcloud.kidney.R.string.public_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = builder.create();
        // Only the buttons close the dialog, so a stray tap cannot dismiss it without a choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 修改用户信息
    private void updateDate() {
        // The person is updated first because updataContact reads its values back from cp rather
        // than from the fields.
        cp.setGender(isMale);
        cp.setAthleteType(sportManType);
        cp.setBirthday(birthday.trim());
        cp.setHeight(tall.trim());


        // Compares against a fresh lookup of the current account, not mAccount, to decide whether
        // the person being edited is the logged-in user.
        int accountId = AccountProxy.getInstance().getCurrentAccount().getId();
        if (cp.getContactPersonID().intValue() == accountId) {
            Account account;
            try {
                // Changes go to a clone so mAccount stays unchanged until the server reports
                // success, when updateAccount applies the same values.
                account = (Account) mAccount.clone();
                account.setMale(isMale);
                account.setAthleteType(sportManType);
                // Float.valueOf accepts decimal text, e.g. "170.5" becomes 170.5f.
                account.setTall(Float.valueOf(tall));
                account.setBirthday(TimeUtils.getDate(birthday, TimeUtils.DATE_FORMAT_DATE));
                account.setPrebornday(null);
                doUpdateAccount(account);
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                updataContact();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void updataContact() throws ParseException {
        // A new Account carries only the athlete type, height, gender and birthday taken from cp.
        // A birthday that is not in yyyy-MM-dd form throws ParseException, which updateDate
        // catches and prints.
        Account account = new Account();
        account.setAccessToken(account.getAccessToken());
        account.setAthleteType(cp.getAthleteType());
        account.setTall(Float.valueOf(cp.getHeight()));
        account.setMale(cp.getGender());
        account.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(cp.getBirthday()));
        TaskPool.doUpdateOtherAccountTask(getActivity(), cp.getContactPersonID(),
                account, new TaskHost() {

                    @Override
                    public void onPostExecute(int taskId, BaseResult result) {
                        super.onPostExecute(taskId, result);
                        // Error code 0 means success; only then is the contact cache refreshed
                        // from the server, and other codes are ignored.
                        switch (((NetworkClientResult) result).getErrorCode()) {
                            case 0:
                                ContactController temp = ContactPersonModule.getInstance().getCacheController();
                                temp.getNewItemsFromServer(null, null, null);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    private void doUpdateAccount(final Account account) {

        TaskPool.doUpdateAccountTask(getActivity(), account, new TaskHost() {

            @Override
            public void onPostExecute(int taskId, BaseResult result) {
                super.onPostExecute(taskId, result);
                switch (((NetworkClientResult) result).getErrorCode()) {
                    case 0:
                        // On success, an account tagged "update" is reloaded from the server; any
                        // other account has the local copy patched by updateAccount.
                        if (TextUtils.equals(account.getTag(), "update")) {
                            AccountProxy.getInstance().doGetAccountDetail();
                        } else {
                            updateAccount(account);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Writes the fragment's current fields, not the argument's, into mAccount; these match what
     * was sent in the clone.
     */
    final void updateAccount(Account account) {
        mAccount.setMale(isMale);
        mAccount.setAthleteType(sportManType);
        mAccount.setTall(Float.valueOf(tall));
        mAccount.setBirthday(TimeUtils.getDate(birthday, TimeUtils.DATE_FORMAT_DATE));
    }
}
