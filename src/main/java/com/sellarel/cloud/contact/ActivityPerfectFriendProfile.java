/*
 * Lets the user view and edit another person's profile (gender, birthday, height, weight, phone,
 * ID card) and manage that person's own contact list. callMe hands a ContactPerson over through
 * TemporaryData, and preLoadData reads it back, checks the edit flag and requests the account
 * detail. The result becomes mContactAccount, which cloneContactAccount copies into
 * mContactAccountClone; every edit dialog writes only to that clone. The save button sends the
 * clone, and on success updateContactPerson copies its fields back into both mContactPerson and
 * mContactAccount. Contact-list add and delete calls change cpList in place and redraw it, and
 * PropertyCenter events trigger refreshes while the screen is open.
 */
package com.sellarel.cloud.contact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
import com.sellarel.Constants;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.adapter.AdapterPerfectFriendProfile;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.dialog.numberpick.NumberPickDialogUtil;
import com.sellarel.cloud.setting.SettingUpdateInfoTiedActivity;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @description 完善好友资料
 */
public class ActivityPerfectFriendProfile extends BaseActivity implements OnClickListener, PropertyChangeListener {

    /**
     * Used both as the TemporaryData key in the callMe handoff and as the Bundle key in
     * onSaveInstanceState, so both restore paths in preLoadData read the same name.
     */
    private static final String                   KEY_CONTACT_PERSON   = "key_contact_person";
    /**
     * Any PropertyCenter event with this name makes the screen request the account detail again;
     * see propertyChange.
     */
    public static final String                    PROPERTY_REFRESH_TAG = "property_refresh_tag";

    private RoundedImageView                      rivAvatar;
    private ImageView                             btnAddContact;
    private TextView                              tvNickName;
    private TextView                              tvIDCard;
    TextView                                      tvGender;
    TextView                                      tvBirthday;
    TextView                                      tvPhone;
    TextView                                      tvHeight;
    TextView                                      tvWeight;
    private View                                  llRelayIDCard, phoneContainer, birthContainer, weightContainer,
            heightContainer;
    private LinearLayout                          llGenderContainer;

    /**
     * Stays null until the contact-list request returns; from then on it is never null, because an
     * empty list replaces a null result.
     */
    List<ContactPerson>                           cpList;
    /**
     * The committed copy of the person's details, from the server or filled from mContactPerson;
     * edits never touch it before a successful save.
     */
    Account                                       mContactAccount;
    /**
     * Working copy that every dialog edits and that the save request sends; built lazily by
     * cloneContactAccount and rebuilt when it is called with true.
     */
    private Account                               mContactAccountClone;
    /**
     * The person being edited; when it is null, preLoadData closes the screen.
     */
    private ContactPerson                         mContactPerson;
    private ListView                              lvAddContact;

    AdapterPerfectFriendProfile                   mContactOptimizedAdapter;

    /**
     * an EmptyView is to indicate the contact list is null
     */
    private TextView                              tvEmptyContactView;
    /**
     * the tip of phone number
     */
    private ImageView                             tvPhoneIndicator;

    /**
     * Passes the ContactPerson through TemporaryData rather than as an Intent extra; preLoadData
     * reads it under the same key.
     */
    public static void callMe(Context context, ContactPerson cp) {
        TemporaryData.save(KEY_CONTACT_PERSON, cp);
        Intent intent = new Intent(context, ActivityPerfectFriendProfile.class);
        context.startActivity(intent);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        // A saved Bundle takes precedence over TemporaryData, so after recreation the
        // edit-permission check below is skipped. A null getAlloweditFM counts as allowed, and
        // only an explicit false closes the screen.
        super.preLoadData(savedInstanceState);
        if (savedInstanceState != null) {
            mContactPerson = savedInstanceState.getParcelable(KEY_CONTACT_PERSON);
        } else if (TemporaryData.containsKey(KEY_CONTACT_PERSON)) {
            mContactPerson = (ContactPerson) TemporaryData.get(KEY_CONTACT_PERSON);

            /*
             * 添加权限控制 ,如果有数值，却为false，那么清理页面
             */
            if (mContactPerson.getAlloweditFM() != null && !mContactPerson.getAlloweditFM()) {
                if (Config.isDeveloperMode)
                    ToastUtils.show(getApplicationContext(), "无修改他人资料的权限");
                finish();
                return;
            }
        }
        // Reached when both sources gave nothing. In that case the screen closes, and no network
        // request is made.
        if (mContactPerson == null) {
            if (Config.isDeveloperMode)
                ToastUtils.show(getApplicationContext(), "空参数传入:异常关闭");
            finish();
        } else {
            doGetAccountDetailFromContact();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the person as a Parcelable lets a recreated activity rebuild itself without
        // TemporaryData.
        outState.putParcelable(KEY_CONTACT_PERSON, mContactPerson);
    }

    @Override
    protected void preInitUI() {
        ActionBar actionBar = getSupportActionBar();
        // Builds a custom action bar with a back icon, a title and a save button. All three send
        // their clicks to onClick, which tells them apart by view id.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_text_2, null);
        TextView tvTitle = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        tvTitle.setText(R.string.contact_setting_information);
        tvTitle.setOnClickListener(this);
        ImageView ivLeft = (ImageView) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
        ivLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        ivLeft.setOnClickListener(this);
        Button tvRight = (Button) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
        tvRight.setText(R.string.save);
        tvRight.setOnClickListener(this);

        actionBar.setCustomView(view, layoutParams);
        //---------为消除细节差异，应该注意下边的细节--------------
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar content insets lets the custom view span the full width. The cast
        // assumes the custom view's parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {
        // Only binds views. postInitUI runs afterwards and relies on every field here being set.
        setContentView(R.layout.activity_perfect_friend_profile);

        btnAddContact = (ImageView) findViewById(R.id.btn_add_contact);
        tvIDCard = (TextView) findViewById(R.id.tv_id_card);
        tvBirthday = (TextView) findViewById(R.id.tv_personal_birth);
        tvHeight = (TextView) findViewById(R.id.tv_personal_height);
        tvWeight = (TextView) findViewById(R.id.tv_personal_weight);
        tvPhone = (TextView) findViewById(R.id.tv_personal_phone);
        tvEmptyContactView = (TextView) findViewById(R.id.tv_empty_contact);
        tvPhoneIndicator = (ImageView) findViewById(R.id.tv_phone_indicator);
        llRelayIDCard = findViewById(R.id.relay_id_card);
        phoneContainer = findViewById(R.id.relay_phone);
        birthContainer = findViewById(R.id.relay_birthday);
        weightContainer = findViewById(R.id.relay_weight);
        heightContainer = findViewById(R.id.relay_height);
        lvAddContact = (ListView) findViewById(R.id.lv_add_contact);
        tvNickName = (TextView) findViewById(R.id.tv_personal_name);
        rivAvatar = (RoundedImageView) findViewById(R.id.im_personal_icon);
        llGenderContainer = (LinearLayout) findViewById(R.id.relay_gender);
        tvGender = (TextView) findViewById(R.id.tv_personal_gender);
    }

    @Override
    protected void postInitUI() {
        // When this first fill runs, mContactAccount may hold only the locally filled values or
        // nothing at all. Any exception here is printed so that the listeners below still get
        // attached.
        try {
            fillView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        llRelayIDCard.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        phoneContainer.setOnClickListener(this);
        llGenderContainer.setOnClickListener(this);
        birthContainer.setOnClickListener(this);
        weightContainer.setOnClickListener(this);
        heightContainer.setOnClickListener(this);
        // Only onDelete acts: it opens the confirmation dialog. onEdit is left empty.
        mContactOptimizedAdapter = new AdapterPerfectFriendProfile(this);
        mContactOptimizedAdapter.setOnOptimizedContactListener(new AdapterPerfectFriendProfile.OnOptimizedContactListener() {

            @Override
            public void onEdit(ContactPerson cp) {

            }

            @Override
            public void onDelete(ContactPerson cp) {
                showDeleteDialog(cp);
            }
        });
        lvAddContact.setAdapter(mContactOptimizedAdapter);
        // The adapter is set first because the contact-list callback calls
        // mContactOptimizedAdapter.refresh.
        doGetContactsFromOther();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart lets propertyChange receive connection, refresh and account
        // events. The listener is removed in onDestroy.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    private void showGenderDialog() {
        // The choice goes only into the clone and the label; nothing reaches the server until the
        // save button. If the clone is null, no dialog is shown.
        final Account account = cloneContactAccount(false);
        if (account == null) {
            return;
        }
        // Index 0 is male and index 1 is female in gender_setting_values. Unknown gender (null)
        // preselects 0, like male.
        int selectID = 0;
        if (account.isMale() != null && !account.isMale()) {
            selectID = 1;
        }
        AlertDialog aDialog = new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(R.array.gender_setting_values), selectID,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                account.setMale(true);
                                tvGender.setText(getResources().getStringArray(R.array.gender_setting_values)[0]);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                break;
                            case 1:
                                account.setMale(false);
                                tvGender.setText(getResources().getStringArray(R.array.gender_setting_values)[1]);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        aDialog.show();
        aDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Fills the screen in two passes. Nickname and avatar come first from mContactPerson, then are
     * overwritten by mContactAccount values that are present. Fields that are null leave their
     * labels as they were.
     */
    final void fillView() {
        if (mContactPerson == null) {
            return;
        }

        if (mContactPerson.getNickname() != null) {
            tvNickName.setText(mContactPerson.getNickname());
        }
        if (!TextUtils.isEmpty(mContactPerson.getDisplayHeadPortraits())) {
            CloudImageLoader.getInstance().displayImage(mContactPerson.getDisplayHeadPortraits(), rivAvatar);
        }

        if (mContactAccount != null) {
            // An ID card triggers updateContactInfo, which fills an empty birthday or gender label
            // from the 18-character number.
            if (mContactAccount.getIDCard() != null) {
                if (tvIDCard != null) {
                    tvIDCard.setText(mContactAccount.getIDCard());
                }
                updateContactInfo();
            }
            // Once a phone is known, the indicator is hidden and the phone row stops taking
            // clicks, so the phone cannot be set again from this screen.
            if (mContactAccount.getPhone() != null) {
                tvPhone.setText(mContactAccount.getPhone());
                tvPhoneIndicator.setVisibility(View.GONE);
                phoneContainer.setOnClickListener(null);
            }
            if (mContactAccount.getNickname() != null) {
                tvNickName.setText(mContactAccount.getNickname());
            }
            if (!TextUtils.isEmpty(mContactAccount.getHeadPortRait())) {
                CloudImageLoader.getInstance().displayImage(mContactAccount.getHeadPortRait(), rivAvatar);
            }
            if (mContactAccount.getBirthday() != null) {
                tvBirthday.setText(TimeUtils.getTime(mContactAccount.getBirthday().getTime(), TimeUtils.DATE_FORMAT_DATE));
            }
            if (mContactAccount.getTall() != null) {
                // Height is shown truncated and weight in full. For example, tall 172.6 shows as
                // "172" plus the cm unit, while weight 60.5 shows as "60.5" plus the kg unit.
                tvHeight.setText(String.valueOf(mContactAccount.getTall().intValue()));
                tvHeight.append(Constants.UNIT_ch_CM);
            }
            if (mContactAccount.getWeight() != null) {
                tvWeight.setText(String.valueOf(mContactAccount.getWeight()));
                tvWeight.append(Constants.UNIT_ch_KG);
            }

            Boolean sex = mContactAccount.isMale();
            if (sex != null) {
                if (sex) {
                    tvGender.setText(getResources().getStringArray(R.array.gender_setting_values)[0]);
                } else {
                    tvGender.setText(getResources().getStringArray(R.array.gender_setting_values)[1]);
                }
            }
        }
    }

    /**
     * Shows one of three states, based on the list size. Empty: the add prompt on a white
     * background with the add button shown. Two or more: the deleted tip with the add button
     * hidden. Exactly one: no tip and the add button shown. For example, adding to a one-item list
     * makes it two, and the add button disappears.
     */
    final void fillListView() {
        if (cpList == null) {
            return;
        }
        if (cpList.size() <= 0) {
            tvEmptyContactView.setVisibility(View.VISIBLE);
            tvEmptyContactView.setText(R.string.add_contact);
            // In order to show the text on the other color background ,set the
            // background color
            tvEmptyContactView.setBackgroundColor(getResources().getColor(android.R.color.white));
            // show AddContact Button
            btnAddContact.setVisibility(View.VISIBLE);
        } else if (cpList.size() >= 2) {// show the deleted tip
            tvEmptyContactView.setVisibility(View.VISIBLE);
            tvEmptyContactView.setBackgroundColor(getResources().getColor(R.color.group_net_error_bg));
            tvEmptyContactView.setText(R.string.deleted_contact);
            // hide AddContact Button
            btnAddContact.setVisibility(View.GONE);
        } else {// hide EmptyView
            tvEmptyContactView.setVisibility(View.GONE);
            // show AddContact Button
            btnAddContact.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the picker at the stored birthday, or at 1960-01-01 when there is none (Calendar
     * month 0 is January). Opening the dialog requires mContactAccount, but the chosen date is
     * written only to the clone.
     */
    @TargetApi(11)
    public void showBirthDayDialog() {
        if (mContactAccount == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        if (mContactAccount.getBirthday() != null) {
            c.setTime(mContactAccount.getBirthday());
        } else {
            c.set(1960, 0, 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.datepick_content, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.data);
        // setMinDate and setMaxDate need API 11, so the 1900-01-01 to now range is applied only
        // there. On older devices, the picker keeps its default start date.
        if (CloudApplication.isNewAPI(11)) {
            long currentTimeMillis = System.currentTimeMillis();
            long gregorianCalendarBirthday = new GregorianCalendar(1900, 0, 1).getTimeInMillis();
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        }
                    });
            datePicker.setMinDate(gregorianCalendarBirthday);
            datePicker.setMaxDate(currentTimeMillis);
        }
        builder.setView(view);
        builder.setTitle(R.string.birthday_setting);

        builder.setPositiveButton(R.string.public_submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb = new StringBuilder();
                sb.append(datePicker.getYear());
                sb.append("-");
                // DatePicker months are zero-based. The string is built without zero padding, so
                // year 1985, month index 2, day 7 becomes "1985-3-7"; it is then parsed with
                // DATE_FORMAT_DATE into the clone.
                sb.append(datePicker.getMonth() + 1);
                sb.append("-");
                sb.append(datePicker.getDayOfMonth());
                tvBirthday.setText(sb.toString());

                Account clonedAccount = cloneContactAccount(false);
                if (clonedAccount != null) {
                    clonedAccount.setBirthday(TimeUtils.getDate(sb.toString(), TimeUtils.DATE_FORMAT_DATE));
                }
            }
        });
        builder.setNegativeButton(R.string.public_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showHeightDialog() {
        if (mContactAccount == null) {
            return;
        }
        // Starts at 160 when no height is stored. The picker range is 10 to 240, and the chosen
        // value arrives as an Integer that is stored in the clone as a float.
        int height = 160;
        if (mContactAccount.getTall() != null) {
            height = mContactAccount.getTall().intValue();
        }
        NumberPickDialogUtil.showNumberPickDialog(this, new NumberPickDialogUtil.NumberPickDialogListener() {
            @Override
            public void sure(Object value) {
                tvHeight.setText(value + Constants.UNIT_ch_CM);
                Account clonedAccount = cloneContactAccount(false);
                if (clonedAccount != null) {
                    clonedAccount.setTall((float) ((Integer) value).intValue());
                }
            }

            @Override
            public void exit() {
            }
        }, 10, 240, height, Constants.UNIT_ch_CM, getString(R.string.setting_height), "确定", "取消").show();
    }

    private void showWeightDialog() {
        if (mContactAccount == null) {
            return;
        }
        // Starts at 60 when no weight is stored. A stored 60.8 starts the picker at 60 because
        // intValue truncates. The range is 2 to 149, and the chosen Integer is stored in the clone
        // as a float.
        int weight = 60;
        if (mContactAccount.getWeight() != null) {
            weight = mContactAccount.getWeight().intValue();
        }
        NumberPickDialogUtil.showNumberPickDialog(this, new NumberPickDialogUtil.NumberPickDialogListener() {

            @Override
            public void sure(Object value) {
                tvWeight.setText(value + Constants.UNIT_ch_KG);
                Account clonedAccount = cloneContactAccount(false);
                if (clonedAccount != null) {
                    clonedAccount.setWeight((float) ((Integer) value).intValue());
                }
            }

            @Override
            public void exit() {

            }
        }, 2, 149, weight, Constants.UNIT_ch_KG, getString(R.string.setting_weight), "确定", "取消").show();
    }

    /**
     * 是否删除
     */
    final void showDeleteDialog(final ContactPerson cp) {
        // Only the positive button starts the server delete. Cancel, back or an outside touch just
        // close the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.action_delete));
        alertDialog.setMessage(getString(R.string.contact_is_delete_alarm));
        alertDialog.setPositiveButton(getString(R.string.public_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDeleteContactForOther(cp);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.public_cancle), null);
        Dialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 显示添加新的联系人
     */
    private void showAddContactDialog() {
        // Asks for a name and phone for a new contact of this person. The dialog closes right
        // after the request is issued, before the server answers; the list changes only in the
        // doAddContactForOther callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_contact, null);
        final CleanableEditText nameEdit = (CleanableEditText) view.findViewById(R.id.et_name);
        final CleanableEditText phoneEdit = (CleanableEditText) view.findViewById(R.id.et_phone);
        TextView completeView = (TextView) view.findViewById(R.id.tv_complete);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        builder.setView(view);
        final Dialog dialog = builder.create();

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                // Each of the three nonzero codes shows its own toast and keeps the dialog open.
                // Code 0 moves on to the phone check. Any other return value does nothing, because
                // the switch has no default.
                switch (AccountUtil.checkNickNameStyle(name)) {
                    case 10070:
                        ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_025));
                        break;
                    case 10071:
                        ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_026));
                        break;
                    case 10072:
                        ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_027));
                        break;
                    case 0:
                        if (AccountUtil.isPhoneCorrect(phone)) {
                            ContactPerson contactPerson = new ContactPerson();
                            // The entered name becomes the remark of the new ContactPerson, not
                            // its nickname.
                            contactPerson.setRemark(nameEdit.getText().toString());
                            contactPerson.setPhone(phoneEdit.getText().toString());
                            doAddContactForOther(contactPerson);
                            if (dialog != null)
                                dialog.dismiss();
                        } else {
                            ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_028));
                        }
                        break;
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 显示绑定手机对话框
     */
    private void showOptimizedPhoneDialog() {
        // Binding is offered only when the person has no phone. Otherwise an error toast is shown
        // and no dialog opens.
        if (mContactPerson == null) {
            return;
        }

        if (!TextUtils.isEmpty(mContactPerson.getPhone())) {// 不为空
            ErrorDialogUtil.showErrorToast(this, 16, 21001);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_contact, null);
        final CleanableEditText phoneEdit = (CleanableEditText) view.findViewById(R.id.et_phone);
        LinearLayout layoutName = (LinearLayout) view.findViewById(R.id.phone_layout);
        TextView completeView = (TextView) view.findViewById(R.id.tv_complete);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        // Reuses the add-contact layout and hides the view with id phone_layout. A valid number
        // updates the label and the clone only.
        layoutName.setVisibility(View.GONE);
        builder.setView(view);
        final Dialog dialog = builder.create();

        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (AccountUtil.isPhoneCorrect(phone)) {
                    tvPhone.setText(phone);
                    Account clonedAccount = cloneContactAccount(false);
                    if (clonedAccount != null) {
                        clonedAccount.setPhone(phone);
                    }
                    if (dialog != null)
                        dialog.dismiss();
                } else {
                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_028));
                }
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Save sends the clone via doUpdateOtherAccount. The ID card row hands the clone to
        // SettingUpdateInfoTiedActivity; the clone may be null there when details have not loaded
        // yet.
        switch (view.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                doUpdateOtherAccount();
                break;
            case R.id.relay_phone:
                showOptimizedPhoneDialog();
                break;
            case R.id.relay_id_card:
                SettingUpdateInfoTiedActivity.callMe(this, "IDCard",
                        cloneContactAccount(false));
                break;
            case R.id.relay_gender:
                showGenderDialog();
                break;
            case R.id.relay_birthday:
                showBirthDayDialog();
                break;
            case R.id.relay_height:
                showHeightDialog();
                break;
            case R.id.relay_weight:
                showWeightDialog();
                break;

            case R.id.btn_add_contact:
                showAddContactDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the person's account from the server. Nothing is requested while the person's state
     * flag is 1.
     */
    private void doGetAccountDetailFromContact() {
        if (mContactPerson == null) {
            return;
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();

        if (mContactPerson.getStateFlag().intValue() == 1) {
            return;
        }

        // 填补本地记录中的信息，后台更新该成员信息
        if (mContactAccount == null) {
            mContactAccount = new Account();
            fillLocalContactAccount();
        }
        TaskHost host = new TaskHost() {

            @Override
            public void onPostExecute(int actionIndex, BaseResult result) {
                if (!isFinishing()) {
                    NetworkClientResult r = (NetworkClientResult) result;
                    switch (r.getErrorCode()) {
                        case 0:
                            // Error code 0 replaces the account with the server copy. Forcing a
                            // new clone discards earlier unsaved edits, so later edits start from
                            // the server values.
                            mContactAccount = Account.createAccount(r);
                            cloneContactAccount(true);
                            fillView();
                            break;
                        default:
                            // The local fallback here runs only when mContactAccount is still
                            // null. An error toast follows for every nonzero code.
                            if (mContactAccount == null) {
                                mContactAccount = new Account();
                                fillLocalContactAccount();// 如果接收失败，填补之前已存储的信息
                                cloneContactAccount(true);
                                fillView();
                            }
                            ErrorDialogUtil.showErrorToast(ActivityPerfectFriendProfile.this, 16, r.getErrorCode());
                            break;
                    }
                }
            }
        };
        TaskPool.doGetOtherAccountTask(this, AccountProxy.getInstance().getCurrentAccount(), mContactPerson.getContactPersonID(), host);
    }

    /**
     * Copies the locally known fields into mContactAccount. Height and weight are stored as
     * strings and parsed with Float.valueOf; empty values are skipped, and a non-numeric string
     * would throw NumberFormatException.
     */
    final void fillLocalContactAccount() {
        if (mContactPerson != null) { // 之前网络获取到的账号详情为空，则填补本地的基本信息
            mContactAccount.setId(mContactPerson.getContactPersonID());
            String height = mContactPerson.getHeight();
            if (!TextUtils.isEmpty(height)) {
                mContactAccount.setTall(Float.valueOf(height));
            }
            String weight = mContactPerson.getWeight();
            if (!TextUtils.isEmpty(weight)) {
                mContactAccount.setWeight(Float.valueOf(weight));
            }
            mContactAccount.setPhone(mContactPerson.getPhone());
            mContactAccount.setIDCard(mContactPerson.getIDCard());
            mContactAccount.setMale(mContactPerson.getGender());
        }
    }

    private void doGetContactsFromOther() {
        if (mContactPerson == null) {
            return;
        }
        if (mContactPerson.getStateFlag().intValue() == 1) {
            return;
        }
        ContactController cacheController = ContactPersonModule.getInstance().getCacheController();
        // Loads the contacts belonging to this person. A null result keeps the previous cpList, or
        // an empty list when there was none, so fillListView always gets a list.
        cacheController.doGetOtherContact(AccountProxy.getInstance().getCurrentAccount(), mContactPerson.getContactPersonID(), 1, new ITaskCallback() {
            @Override
            public void onComplete(int actionIndex, Object result) {
                if (!isFinishing()) {
                    if (result != null) {
                        cpList = (List<ContactPerson>) result;
                    }
                    if (cpList == null) {
                        cpList = new ArrayList<ContactPerson>();
                    }
                    mContactOptimizedAdapter.refresh(cpList);
                    fillListView();
                }
            }
        });
    }

    /**
     * 为非本人添加联系人
     */
    final void doAddContactForOther(final ContactPerson newContactPerson) {
        // On success the new person is appended to cpList locally, with no refetch. In this
        // callback actionIndex is the status: 0 means success, and any other value is shown as the
        // error code.
        if (newContactPerson == null) {
            return;
        }
        final ContactController cacheController = ContactPersonModule.getInstance().getCacheController();
        cacheController.doAddItemsFromServer(this, newContactPerson, mContactPerson.getContactPersonID(), true,
                new ITaskCallback() {
                    @Override
                    public void onComplete(int actionIndex, Object result) {
                        if (!isFinishing()) {
                            switch (actionIndex) {
                                case 0:
                                    cpList.add(newContactPerson);
                                    mContactOptimizedAdapter.refresh(cpList);
                                    fillListView();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(ActivityPerfectFriendProfile.this, 16, actionIndex);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 请求更新另一个用户的资料
     */
    private void doUpdateOtherAccount() {
        // Sends the clone as the update. Unless gender is explicitly female (isMale false), the
        // prebornday value is cleared from the clone before sending.
        final Account tempAccount = cloneContactAccount(false);
        if (mContactAccount == null || mContactPerson == null || tempAccount == null) {
            return;
        }
        if (tempAccount != null) {
            if (tempAccount.isMale() == null || tempAccount.isMale()) {
                // 孕产日期，只有女性可以添加
                tempAccount.setPrebornday(null);
            }

        }

        TaskHost host = new TaskHost() {

            @Override
            public void onPostExecute(int actionIndex, BaseResult result) {
                // Lets the base TaskHost handle the result before this screen reacts.
                super.onPostExecute(actionIndex, result);
                if (!isFinishing()) {
                    NetworkClientResult r = (NetworkClientResult) result;
                    switch (r.getErrorCode()) {
                        case 0:
                            // On success the saved values are copied into the local objects. The
                            // "property_cp_list" event tells other listeners to reload the list,
                            // and then the screen closes.
                            updateContactPerson();
                            PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
                            finish();
                            break;
                        case 40700:
                            ToastUtils.show(ActivityPerfectFriendProfile.this, r.getErrorMessage());
                            // Code 40700 clears the phone label. If the server message contains
                            // the phone-number text, the phone is also cleared from the clone,
                            // which is the same object later calls get back, so the next save
                            // leaves it out.
                            tvPhone.setText(null);
                            if (!TextUtils.isEmpty(r.getErrorMessage()) && r.getErrorMessage().contains("手机号码")) {
                                tempAccount.setPhone(null);
                            }
                            break;
                        default:
                            ErrorDialogUtil.showErrorToast(ActivityPerfectFriendProfile.this, 16, r.getErrorCode());
                            break;
                    }
                }
            }
        };
        TaskPool.doUpdateOtherAccountTask(this, mContactPerson.getContactPersonID(), tempAccount, host);
    }

    /**
     * 非本人直接删除从服务器中删除成员，同时填补本地数值、更新用户界面
     *
     * @param cp
     *            被删除的成员
     */
    final void doDeleteContactForOther(final ContactPerson cp) {
        // On success cp is removed from cpList by List.remove, which matches with
        // ContactPerson.equals. As with adding, actionIndex carries the status code.
        if (cp == null) {
            return;
        }
        ContactController cacheController = ContactPersonModule.getInstance().getCacheController();
        cacheController.doDeleteItemsFromServer(cp, mContactPerson.getContactPersonID(), new ITaskCallback() {
            @Override
            public void onComplete(int actionIndex, Object result) {
                if (!isFinishing()) {
                    switch (actionIndex) {
                        case 0:
                            cpList.remove(cp);
                            mContactOptimizedAdapter.refresh(cpList);
                            fillListView();
                            break;
                        default:
                            ErrorDialogUtil.showErrorToast(ActivityPerfectFriendProfile.this, 16, actionIndex);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 当网络重新连通或更新相关联系人的信息后，更新本地联系人的信息
     */
    final void updateContactPerson() {
        // Copies the clone into both mContactPerson and mContactAccount. Height and weight go to
        // the ContactPerson as truncated integer strings, so 172.6 becomes "172", and age is
        // computed from the birthday.
        Account copy = cloneContactAccount(false);
        if (copy == null || mContactPerson == null) {
            return;
        }
        if (copy.getBirthday() != null) {
            mContactPerson.setAge((int) TimeUtils.getGapYearByBirthday(copy.getBirthday()));
            mContactAccount.setBirthday(copy.getBirthday());
        }
        if (copy.getTall() != null) {
            mContactPerson.setHeight("" + (int) copy.getTall().floatValue());
            mContactAccount.setTall(copy.getTall());
        }
        if (copy.getWeight() != null) {
            mContactPerson.setWeight("" + (int) copy.getWeight().floatValue());
            mContactAccount.setWeight(copy.getWeight());
        }
        if (copy.getPhone() != null) {
            mContactPerson.setPhone(copy.getPhone());
            mContactAccount.setPhone(copy.getPhone());
        }
        // Gender is copied every time, even when it is null. Phone, birthday, height and weight
        // are copied only when they are not null.
        mContactPerson.setGender(copy.isMale());
        mContactAccount.setMale(copy.isMale());
        fillView();
    }

    /**
     * 当更新身份证号后，需要同步更新如下属性
     */
    private void updateContactInfo() {
        // Derives missing details from an ID card of exactly 18 characters; any other length
        // changes nothing. Only empty labels, a null or zero age, a null birthday and a null
        // gender are filled, so values already entered win.
        if (mContactAccount == null || mContactAccount.getIDCard() == null) {
            return;
        }
        String idcard = mContactAccount.getIDCard();
        if (idcard.length() == 18) {
            // 填補用戶的生日
            if (TextUtils.isEmpty(tvBirthday.getText().toString())) {
                tvBirthday.setText(AccountUtil.GetBirthday(mContactAccount.getIDCard()));
            }
            // 填充用戶的性別
            if (TextUtils.isEmpty(tvGender.getText().toString())) {
                tvGender.setText(AccountUtil.GetSex(mContactAccount.getIDCard()));
            }

            // 填充联系人的年龄
            if (mContactPerson.getAge() == null || mContactPerson.getAge() == 0) {
                // getAge returns a string, and Integer.parseInt converts it for the ContactPerson.
                mContactPerson.setAge(Integer.parseInt(AccountUtil.getAge(mContactAccount.getIDCard())));
            }
            if (mContactAccount.getBirthday() == null) {
                String birthday = AccountUtil.GetBirthday(mContactAccount.getIDCard());
                // The birthday string is parsed as yyyy-MM-dd. If parsing fails, the birthday is
                // set to null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    java.util.Date date = sdf.parse(birthday);
                    mContactAccount.setBirthday(date);
                } catch (ParseException e) {
                    mContactAccount.setBirthday(null);
                }
            }

            if (mContactAccount.isMale() == null) {
                // GetSex returns a string resource id. The gender is male only when that
                // resource's text equals "男".
                mContactAccount.setMale("男".equals(getString(AccountUtil.GetSex(mContactAccount.getIDCard()))));
            }

        }
    }

    /**
     * 深度獲取或更新联系人详细资料
     *
     * @param update
     *            如果为true ,同时强制更新contactAccountClone
     */
    final Account cloneContactAccount(boolean update) {
        // updateContactInfo runs first so that birthday and gender derived from the ID card reach
        // mContactAccount before it is copied. The cached clone is returned unless it is null or
        // update is true. With no account, it starts a fetch and returns null, and a failed clone
        // also returns null, so every caller must handle null.
        updateContactInfo();
        if (mContactAccountClone == null || update) {
            if (mContactAccount != null) {
                try {
                    mContactAccountClone = (Account) mContactAccount.clone();
                    return mContactAccountClone;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                doGetAccountDetailFromContact();
            }
            return null;
        } else {
            return mContactAccountClone;
        }
    }

    /**
     * Handles three event names. A connection-state change copies the clone back locally and asks
     * the controller for new items. PROPERTY_REFRESH_TAG re-requests the account detail.
     * "property_refresh_account" shows the clone's getIDCardSecret value in the ID card label.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (TextUtils.equals(event.getPropertyName(), "property_connect_state")) {
            // 当网络状态发生变化的时候，刷新联系人信息并且刷新其数据。
            updateContactPerson();
            ContactController mContactController = ContactPersonModule.getInstance().getCacheController();
            if (mContactController != null) {
                mContactController.getNewItemsFromServer(null, null, null);
            }
        } else if (TextUtils.equals(event.getPropertyName(), PROPERTY_REFRESH_TAG)) {
            if (!isFinishing()) {
                // 请求联系人的详细信息
                doGetAccountDetailFromContact();
            }

        } else if (event.getPropertyName().equals("property_refresh_account")) {
            // Shows getIDCardSecret of the pending contact account.
            Account currentAccount = cloneContactAccount(false);
            if (currentAccount != null) {
                tvIDCard.setText(currentAccount.getIDCardSecret());
            }
        }
    }

}
