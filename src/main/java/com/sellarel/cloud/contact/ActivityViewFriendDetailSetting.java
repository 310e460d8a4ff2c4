/*
 * Shows one contact's settings screen and sends each change to the server before applying it
 * locally. preLoadData reads the contact from the saved-instance Bundle or from TemporaryData.
 * preInitUI binds the views, initUI decides which rows show and fills them from the person field,
 * and postInitUI attaches the listeners. Each checkbox or subscription change sends an edited
 * clone through ContactController.doUpdateItemsFromServer; only a reply code of 0 copies the
 * change into person and the local store, and each reply received while not finishing redraws via
 * initUI. The screen listens on PropertyCenter from onStart to onDestroy, and finish() fires
 * property_cp_detail_refresh with the contact id after a successful edit.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * 查看联系人个人资料相关的接口
 * <p/>
 * <p/>
 * <strong>请注意</strong>：{@link #finish()}会触发监听并且刷新列表
 *
 */
public class ActivityViewFriendDetailSetting extends BasePermissionActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PropertyChangeListener {

    /**
     * Key under which the contact is read from TemporaryData and also written to the
     * saved-instance Bundle.
     */
    public final static String KEY_CONTACT = "contact_person_detail";
    /**
     * Shared cache controller from ContactPersonModule; every server update, local save and delete
     * on this screen goes through it.
     */
    ContactController controller;

    /**
     * Contact being shown. Edits are sent on clones first, and a field here is changed only after
     * the server replies with code 0.
     */
    ContactPerson person;

    CheckBox cbStarFriend;
    CheckBox cbHelpMeasure;
    CheckBox cbViewHistory;
    CheckBox cbShieldChat;
    CheckBox cbShieldMeasureNotify;

    /**
     * True only when the contact's state flag is non-null and equals 2; it picks the synced or the
     * unsynced row layout in initUI.
     */
    private boolean isSynchroed;
    /**
     * Labels of R.array.subscription, reloaded each time the push-type dialog opens.
     */
    private String[] subscriptionTag;
    private LinearLayout llRemarkTag, llCompletePrifile, llMeasureNotify, llViewHistory, llStarFriend, llHelpMeasure, llShieldChat, llShieldMeasureNotify, llViewGeguaData, llApplyViewPerm, llApplyGeguaPerm;
    private TextView tvRemarkTag, tvMeasureNotify, tvApplyViewPerm, tvApplyGeguaPerm;
    private Button btnDel;

    /**
     * 界面销毁时判断是否需要刷新列表
     */
	@Deprecated
    private boolean isChanged = false;

    /**
     * Starts the screen with no extras, so the caller must first put the contact in TemporaryData
     * under KEY_CONTACT; otherwise preLoadData finds no person and finishes at once.
     */
    public static void callMe(Context context) {
        Intent intent = new Intent(context, ActivityViewFriendDetailSetting.class);
        context.startActivity(intent);
    }

    /**
     * 在本地缓存中查找该联系人
     *
     * @param person 从界面初始化过来的Person
     */
    private boolean supplementProfile(ContactPerson person) {

        // The result is true exactly when the controller, its cache and person are all non-null;
        // the id lookup below does not change it.
        boolean result = false;

        if (controller != null && controller.getCache() != null) {

            if (person != null) {
                if (person.getId() != null) {
                    int pid = person.getId();
                    Iterator<ContactPerson> i = controller.getCache().snapshot().iterator();
                    while (i.hasNext()) {
                        if (i.next().getId() == pid) {
                            break;
                        }
                    }
                }
                result = true;

            }
        }
        return result;
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Log.i(this.getClass().getSimpleName(), "preLoadData");
        // A saved Bundle takes precedence over TemporaryData, so after recreation the contact
        // comes from onSaveInstanceState rather than from whatever TemporaryData holds then.
        if (savedInstanceState != null) {
            person = savedInstanceState.getParcelable(KEY_CONTACT);

        } else if (TemporaryData.containsKey(KEY_CONTACT)) {
            person = (ContactPerson) TemporaryData.get(KEY_CONTACT);
        }

        // The controller is fetched before supplementProfile runs because that method needs it and
        // its cache to be non-null.
        controller = ContactPersonModule.getInstance().getCacheController();

        // Without a contact the screen cannot render, so it closes. isChanged is still false at
        // this point, so finish() fires no refresh event.
        if (person == null) {
            finish();
        } else {
            supplementProfile(person);
            // 状态2表示已同步
            isSynchroed = person.getStateFlag() != null && person.getStateFlag() == 2;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(this.getClass().getSimpleName(), "onSaveInstanceState");
        // Lets a recreated activity restore the contact in preLoadData without depending on
        // TemporaryData.
        outState.putParcelable(KEY_CONTACT, person);
    }

    /**
     * Replaces the bar contents with a custom layout whose back button and title send clicks to
     * onClick; their ids and drawable come from the profile module's R.
     */
    protected void initActionBar() {

        ActionBar mActionBar = getSupportActionBar();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);

        final TextView mActionBarTitle = (TextView) mActionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        mActionBarTitle.setText(R.string.contact_settings);
        mActionBarTitle.setOnClickListener(this);
        ImageButton leftButton = (ImageButton) mActionBarView.findViewById(com.sellarel.profile.R.id.actionbar_left);
        leftButton.setBackgroundResource(com.sellarel.profile.R.drawable.public_ic_back);
        leftButton.setOnClickListener(this);

        mActionBar.setCustomView(mActionBarView, lp);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom view sits inside a Toolbar. Zeroing the Toolbar's content insets lets the
        // layout span the full bar width instead of starting after the default inset.
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionBar();
        setContentView(R.layout.activity_view_friend_detail_setting);
        // These findViewById calls only find the rows after setContentView has inflated the screen
        // layout.
        llRemarkTag = (LinearLayout) findViewById(R.id.ll_remark_tag);
        llCompletePrifile = (LinearLayout) findViewById(R.id.ll_complete_prifile);
        llMeasureNotify = (LinearLayout) findViewById(R.id.ll_measure_notify);
        llStarFriend = (LinearLayout) findViewById(R.id.ll_star_friend);
        llHelpMeasure = (LinearLayout) findViewById(R.id.ll_help_measure);
        llViewHistory = (LinearLayout) findViewById(R.id.ll_view_history);
        llShieldChat = (LinearLayout) findViewById(R.id.ll_shield_chat);
        llShieldMeasureNotify = (LinearLayout) findViewById(R.id.ll_shield_measure_notify);
        llViewGeguaData = (LinearLayout) findViewById(R.id.ll_view_gegua_data);
        llApplyViewPerm = (LinearLayout) findViewById(R.id.ll_apply_view_perm);
        llApplyGeguaPerm = (LinearLayout) findViewById(R.id.ll_apply_gegua_perm);
        tvApplyViewPerm = (TextView) findViewById(R.id.tv_apply_view_perm);
        tvApplyGeguaPerm = (TextView) findViewById(R.id.tv_apply_gegua_perm);
        btnDel = (Button) findViewById(R.id.btn_del);
        tvRemarkTag = (TextView) findViewById(R.id.tv_remark_tag);
        tvMeasureNotify = (TextView) findViewById(R.id.tv_measure_notify);
        cbStarFriend = (CheckBox) findViewById(R.id.cb_star_friend);
        cbHelpMeasure = (CheckBox) findViewById(R.id.cb_help_measure);
        cbViewHistory = (CheckBox) findViewById(R.id.cb_view_history);
        cbShieldChat = (CheckBox) findViewById(R.id.cb_shield_chat);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The shield-chat row is hidden on every pass, before either branch below runs.
        llShieldChat.setVisibility(View.GONE);
        // Offline, the measure-notify row and its two dividers are hidden, because its dialog can
        // only submit through a server request.
        if (!NetUtil.isConnect(this)) {
            findViewById(R.id.v_divider_above).setVisibility(View.GONE);
            llMeasureNotify.setVisibility(View.GONE);
            findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);
        }


        // 判断是否已同步为好友
        if (!isSynchroed) {// 我未加对方好友
            // For a contact that is not synced, the remark row and the gegua data row are the only
            // rows set visible here; every permission and toggle row is hidden.
            llRemarkTag.setVisibility(View.VISIBLE);// 设置备注标签
            llCompletePrifile.setVisibility(View.GONE);// 完善资料
            findViewById(R.id.v_complete_profile).setVisibility(View.GONE);// 完善资料
            llHelpMeasure.setVisibility(View.GONE);// 帮我测量
            llMeasureNotify.setVisibility(View.GONE);// 测试结果通知提醒
            llShieldChat.setVisibility(View.GONE);// 屏蔽聊天
            llStarFriend.setVisibility(View.GONE);// 星标好友
            llViewHistory.setVisibility(View.GONE);// 想看历史成绩
            llViewGeguaData.setVisibility(View.VISIBLE);// 查看格瓜数据
            llApplyViewPerm.setVisibility(View.GONE);// 申请想看历史成绩权限
            llApplyGeguaPerm.setVisibility(View.GONE);// 申请查看格瓜数据权限

            findViewById(R.id.v_view_gegua_data).setVisibility(View.VISIBLE);// 查看格瓜数据
            findViewById(R.id.v_divider_above).setVisibility(View.GONE);// 测试结果通知提醒上虚线
            findViewById(R.id.v_divider_below).setVisibility(View.GONE);// 帮我测试下虚线
            findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);// 屏蔽聊天下虚线
            findViewById(R.id.v_divider_below_three).setVisibility(View.GONE);// 想看历史成绩下虚线
            findViewById(R.id.v_divider_end).setVisibility(View.GONE);

            findViewById(R.id.ll_below).setVisibility(View.GONE);// 帮TA测量下面的那块区域
            findViewById(R.id.v_measure_notify).setVisibility(View.GONE);// 测试结果通知提醒控件下面的虚线
            findViewById(R.id.v_apply_gegua_perm).setVisibility(View.GONE);// 新增申请查看格瓜数据权限
            findViewById(R.id.v_apply_view_perm).setVisibility(View.GONE);// 新增申请列表
        } else {
            llApplyViewPerm.setVisibility(View.GONE);// 申请查看列表
            llApplyGeguaPerm.setVisibility(View.GONE);// 申请查看格瓜数据

            findViewById(R.id.v_divider_below_three).setVisibility(View.GONE);// 想看历史成绩下虚线
            findViewById(R.id.v_divider_end).setVisibility(View.GONE);

            // Stops before any FM flag is read when there is no contact.
            if (person == null) {
                return;
            }
            // The gegua data and complete-profile rows, with their dividers, follow
            // getAllowgaugeFM and getAlloweditFM. They are set VISIBLE again if a later redraw
            // finds the flag true.
            llViewGeguaData.setVisibility(person.getAllowgaugeFM() ? View.VISIBLE : View.GONE);
            findViewById(R.id.v_view_gegua_data).setVisibility(person.getAllowgaugeFM() ? View.VISIBLE : View.GONE);
            llCompletePrifile.setVisibility(person.getAlloweditFM() ? View.VISIBLE : View.GONE);
            findViewById(R.id.v_complete_profile).setVisibility(person.getAlloweditFM() ? View.VISIBLE : View.GONE);
            // View type 0 marks the permission as not held: the apply row becomes clickable, and
            // the measure-notify row and its dividers are hidden. Types 1 (history) and 2 (all)
            // mark it as held and remove the click handler. Any other value leaves the row
            // untouched.
            switch (person.getAllowViewTypeFM()) {
                case 0:
                    tvApplyViewPerm.setText(R.string.no_hold);
                    llApplyViewPerm.setOnClickListener(this);
                    findViewById(R.id.v_divider_above).setVisibility(View.GONE);// 测试结果通知提醒上虚线
                    llMeasureNotify.setVisibility(View.GONE);
                    findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);
                    break;
                case 1: // 历史
                case 2: // 全部
                    tvApplyViewPerm.setText(R.string.hold);
                    llApplyViewPerm.setOnClickListener(null);
                    break;
            }

            if (person.getAllowgaugeFM()) {// 对方允许我查看格瓜数据，就不用再申请
                tvApplyGeguaPerm.setText(R.string.hold);
                llApplyGeguaPerm.setOnClickListener(null);
            } else {
                tvApplyGeguaPerm.setText(R.string.no_hold);
                llApplyGeguaPerm.setOnClickListener(this);
            }
        }

        // 设置数据
        if (person != null) {
            tvRemarkTag.setText(person.getRemark());
            // Maps subsType 0 to 3 to the none, SMS, mcloud and email labels. Any other value
            // keeps the text already shown.
            switch (person.getSubsType()) {
                case 0:
                    tvMeasureNotify.setText(R.string.no_subscription);
                    break;
                case 1:
                    tvMeasureNotify.setText(R.string.sms_subscription);
                    break;
                case 2:
                    tvMeasureNotify.setText(R.string.mcloud_subscription);
                    break;
                case 3:
                    tvMeasureNotify.setText(R.string.email_subscription);
                    break;
            }
            // These setChecked calls also run on each redraw after a server reply. The box that
            // was toggled has its listener detached at that moment, so the redraw starts no new
            // request.
            cbStarFriend.setChecked(person.isCare());
            cbHelpMeasure.setChecked(person.getAllowgauge());
            // The box is checked for any view type other than 0, so both 1 and 2 show as checked.
            if (person.getAllowViewType() == 0) { // 无权限
                cbViewHistory.setChecked(false);
            } else {
                cbViewHistory.setChecked(true);
            }
            // The shield-chat box mirrors getAllowchat as is.
            cbShieldChat.setChecked(person.getAllowchat());
        }

    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        // Listeners are attached only here, so if initUI ran earlier its setChecked calls sent no
        // requests. The two apply rows get their click handling in initUI instead.
        llRemarkTag.setOnClickListener(this);
        llCompletePrifile.setOnClickListener(this);
        llMeasureNotify.setOnClickListener(this);
        llViewGeguaData.setOnClickListener(this);

        cbStarFriend.setOnCheckedChangeListener(this);
        cbHelpMeasure.setOnCheckedChangeListener(this);
        cbViewHistory.setOnCheckedChangeListener(this);
        cbShieldChat.setOnCheckedChangeListener(this);

        btnDel.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(this.getClass().getSimpleName(), "onStart");
        // Registers for PropertyCenter events so propertyChange can redraw the screen. The removal
        // is in onDestroy, not onStop, so events still arrive while the screen is in the
        // background.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(this.getClass().getSimpleName(), "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i(this.getClass().getSimpleName(), "onDestroy");
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The complete-profile row marks the screen as changed before it opens, so a later
        // finish() fires a refresh event. The gegua screen's callMe takes no contact, so the
        // person is put in TemporaryData under the ContactPerson class name first.
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:// 返回
                finish();
                break;
            case R.id.ll_remark_tag:// 备注与标签
                ActivityModifyFriendRemark.callMe(this, person);
                break;
            case R.id.ll_complete_prifile:// 完善资料

                setInfoChanged();
                ActivityPerfectFriendProfile.callMe(this, person);
                break;
            case R.id.ll_view_gegua_data:// 查看格瓜数据
                TemporaryData.save(ContactPerson.class.getName(), person);
                ActivityViewFriendGeguaData.callMe(this);

                break;
            case R.id.ll_measure_notify:// 测量结果通知提醒
                showPushTypeDialog();
                break;
            case R.id.ll_apply_gegua_perm:// 申请查看格瓜数据权限
                // The string names the permission to request: allowtest for gegua data and
                // allowview for history scores.
                ActivityApplyFriendPermission.callMe(this, "allowtest", person);
                break;
            case R.id.ll_apply_view_perm:// 申请查看历史成绩权限
                ActivityApplyFriendPermission.callMe(this, "allowview", person);
                break;
            case R.id.btn_del:// 删除联系人
                // Opens the delete confirmation; the delete itself runs in initPopupWindow's
                // listener when the user confirms.
                showPopupWindow(getString(R.string.history_list_delete_title), getString(R.string.group_delete_friend), getString(R.string.action_delete), getString(com.sellarel.profile.R.string.action_cancel));
                break;
        }

    }

    /**
     * Index selected in the push-type dialog. It is seeded from subsType and read again when the
     * reply arrives, so the local update uses its value at that time.
     */
    int defChoosedPosition;
    /**
     * Delete confirmation, built once by initPopupWindow and reused afterwards.
     */
    Dialog dialog;

    /**
     * Shows a single-choice list of R.array.subscription with the current subsType preselected.
     * The selected index is sent as the new subsType, so the array order has to follow the codes
     * initUI maps (0 none, 1 SMS, 2 mcloud, 3 email). Closing the dialog without submitting sends
     * nothing.
     */
    private void showPushTypeDialog() {
        defChoosedPosition = person.getSubsType();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.indicator_setting) + getString(R.string.contacts_subscription));
        subscriptionTag = getResources().getStringArray(R.array.subscription);
        builder.setSingleChoiceItems(subscriptionTag, defChoosedPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only remembers the choice; nothing is sent until the submit button is pressed.
                defChoosedPosition = which;

            }
        });
        builder.setPositiveButton(getString(R.string.public_submit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The request is built on a clone, so this.person keeps the old type if the server
                // refuses, and initUI then redraws from that old value.
                ContactPerson person = null;

                try {
                    person = (ContactPerson) ActivityViewFriendDetailSetting.this.person.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                person.setSubsType(defChoosedPosition);

                controller.doUpdateItemsFromServer(ActivityViewFriendDetailSetting.this, person, new ITaskCallback() {

                    @Override
                    public void onComplete(int taskId, Object result) {

                        // Replies that arrive after the screen has started finishing are dropped,
                        // so neither the screen nor the local record is updated.
                        if (!isFinishing()) {
                            switch (taskId) {
                                // On 0, the new type is applied to this.person and written to the
                                // local store with addOrupdateLocalItems, as the other toggles do.
                                case 0:
                                    ActivityViewFriendDetailSetting.this.setInfoChanged();
                                    ActivityViewFriendDetailSetting.this.person.setSubsType(defChoosedPosition);
                                    controller.addOrupdateLocalItems(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_030));
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }
                        }
                    }
                });
            }
        });
        builder.show();

    }

    /**
     * Redraws only for refresh events whose new value is this contact's id; other ids and other
     * property names are ignored. Exceptions thrown by initUI are caught and printed, so a failed
     * redraw does not reach the code that fired the event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("property_cp_detail_refresh")) {
            Integer id = (Integer) evt.getNewValue();
            if (id != null && id.intValue() == person.getId().intValue()) {
                try {
                    initUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Each box follows the same steps: detach its own listener, flip one field on a clone, and
     * send the clone. On reply 0 the flip is applied to this.person and saved. Every reply redraws
     * from this.person and reattaches the listener, so a refused change snaps the box back.
     * Example: care is false and the user ticks the star box, so the clone goes out with care
     * true. On reply 41201 the result text is shown and initUI sets the box back to false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.cb_shield_measure_notify:// 屏蔽测量通知
                cbShieldMeasureNotify.setOnCheckedChangeListener(null);

                ContactPerson person = null;
                try {
                    person = (ContactPerson) this.person.clone();

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                person.setAllowpush(!person.getAllowpush());
                final boolean allowPush = person.getAllowpush();
                controller.doUpdateItemsFromServer(this, person, new ITaskCallback() {

                    @Override
                    public void onComplete(final int taskId, Object result) {
                        if (!isFinishing()) {
                            switch (taskId) {
                                case 0:
                                    setInfoChanged();
                                    ActivityViewFriendDetailSetting.this.person.setAllowpush(allowPush);
                                    controller.addOrupdateLocalItems(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtils.show(getApplicationContext(), String.valueOf(result));
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_035));
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }
                            cbShieldMeasureNotify.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                        }
                    }
                });
                break;
            case R.id.cb_star_friend:// 设置星标好友
                // Detached so that the setChecked call in initUI during the reply cannot enter
                // this case again and send a second request.
                cbStarFriend.setOnCheckedChangeListener(null);
                ContactPerson person2 = null;
                try {
                    person2 = (ContactPerson) this.person.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                person2.setCare(!person2.isCare());

                controller.doUpdateItemsFromServer(this, person2, new ITaskCallback() {

                    @Override
                    public void onComplete(final int taskId, Object result) {

                        if (!isFinishing()) {
                            switch (taskId) {
                                case 0:
                                    setInfoChanged();
                                    // The star flag is flipped on this.person by
                                    // controller.toggleCare, rather than being set here and saved
                                    // with addOrupdateLocalItems.
                                    controller.toggleCare(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                // Reply 41201 shows the server's result text, 10001 shows a fixed
                                // message, and any other code goes to ErrorDialogUtil; each then
                                // redraws from the unchanged person.
                                case 41201:
                                    ToastUtils.show(getApplicationContext(), String.valueOf(result));
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_031));
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }

                            // Reattached only when the screen is not finishing, after initUI has
                            // set the box from this.person.
                            cbStarFriend.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                        }
                    }
                });
                break;
            case R.id.cb_help_measure:// 帮助测量
                cbHelpMeasure.setOnCheckedChangeListener(null);

                ContactPerson person1 = null;
                try {
                    person1 = (ContactPerson) this.person.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                person1.setAllowgauge(!person1.getAllowgauge());

                // Kept as a final local because the anonymous callback reads it to apply the same
                // value to this.person.
                final boolean allowGauge = person1.getAllowgauge();
                controller.doUpdateItemsFromServer(this, person1, new ITaskCallback() {

                    @Override
                    public void onComplete(final int taskId, Object result) {
                        if (!isFinishing()) {
                            switch (taskId) {
                                case 0:
                                    setInfoChanged();
                                    ActivityViewFriendDetailSetting.this.person.setAllowgauge(allowGauge);
                                    controller.addOrupdateLocalItems(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtils.show(getApplicationContext(), String.valueOf(result));
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_032));
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }

                            cbHelpMeasure.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                        }
                    }
                });
                break;
            case R.id.cb_view_history:// 想看历史成绩
                cbViewHistory.setOnCheckedChangeListener(null);

                ContactPerson person3 = null;
                try {
                    person3 = (ContactPerson) this.person.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // History access toggles between 0 and 2. A value of 0 becomes 2, while 1 or 2
                // becomes 0, so a contact at 1 loses access on untick and returns at 2 on the next
                // tick.
                person3.setAllowViewType(person3.getAllowViewType() == 0 ? 2 : 0);
                final int allowViewType = person3.getAllowViewType();
                controller.doUpdateItemsFromServer(this, person3, new ITaskCallback() {

                    @Override
                    public void onComplete(final int taskId, Object result) {
                        if (!isFinishing()) {
                            switch (taskId) {
                                case 0:
                                    setInfoChanged();
                                    ActivityViewFriendDetailSetting.this.person.setAllowViewType(allowViewType);
                                    controller.addOrupdateLocalItems(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtils.show(getApplicationContext(), String.valueOf(result));
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_033));
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }

                            cbViewHistory.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                        }
                    }
                });
                break;
            case R.id.cb_shield_chat:// 屏蔽聊天
                cbShieldChat.setOnCheckedChangeListener(null);

                ContactPerson person4 = null;
                try {
                    person4 = (ContactPerson) this.person.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Flips allowchat, the same value the shield-chat box shows as checked.
                person4.setAllowchat(!person4.getAllowchat());
                final boolean allowChat = person4.getAllowchat();
                controller.doUpdateItemsFromServer(this, person4, new ITaskCallback() {

                    @Override
                    public void onComplete(final int taskId, Object result) {
                        if (!isFinishing()) {
                            switch (taskId) {
                                case 0:
                                    setInfoChanged();
                                    ActivityViewFriendDetailSetting.this.person.setAllowchat(allowChat);
                                    controller.addOrupdateLocalItems(ActivityViewFriendDetailSetting.this.person);
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtils.show(getApplicationContext(), String.valueOf(result));
                                    initUI();
                                    break;
                                case 10001:
                                    ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_034));
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                    initUI();
                                    break;
                            }

                            cbShieldChat.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                        }
                    }
                });
                break;
        }
    }

	/**
	 * Marks that finish() must fire a refresh event carrying this contact's id.
	 */
	@Deprecated
    public void setInfoChanged() {
        isChanged = true;
    }

	/**
	 * Clears the flag after a delete, because the delete path fires its own events and finish()
	 * would otherwise also send a refresh for the removed contact.
	 */
	@Deprecated
    public void setInfoDeleted() {
        isChanged = false;
    }

    /**
     * 界面类被销毁，如果资料被修改或删除，需要进行刷新。
     * <strong>我们认为任何删除或编辑操作都将导致刷新与方法的最后调用，因此将刷新交给了{@link #finish()}处理。
     */
    @Override
    public void finish() {
        // Fires only after a successful edit, with null as the old value and the contact id as the
        // new value; propertyChange matches that id against its own contact.
        if (isChanged) {
            PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, person.getId());
        }
        super.finish();
    }

    /**
     * 显示提示窗口
     *
     * @param title   标题
     * @param msg     内容
     * @param confirm 确定按钮上显示的文字(删除/退出)
     * @param cancel  取消按钮上显示的文字(取消/继续聊天)
     */

    private void showPopupWindow(String title, String msg, String confirm, String cancel) {


        // The dialog is built only on the first call; later calls reuse it and ignore the title,
        // message and button texts passed in.
        if (dialog == null) {

            initPopupWindow(title, msg, confirm, cancel);
        }

        dialog.show();
    }

    /**
     * 弹出提示
     */
    private void initPopupWindow(String title, String msg, String confirm, String cancel) {

        ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

            /**
             * 1:点击确定按钮,则执行删除联系人操作
             */
            @Override
            public void restart() {


                // Dismissed before the request is sent, so the dialog is closed whatever the reply
                // turns out to be.
                dialog.dismiss();

                controller.doDeleteItemsFromServer(person, null, new ITaskCallback() {

                    @Override
                    public void onComplete(int taskId, Object result) {

                        switch (taskId) {
                            // Codes 0 and 41100 both count as deleted. The contact is kept in
                            // TemporaryData as del_person and removed from the local store. The
                            // change flag is cleared so finish() sends no refresh. The detail and
                            // chat-list delete events fire before the screen closes.
                            case 0:
                            case 41100:
                                TemporaryData.save("del_person", person);
                                controller.delLocalItems(person);

                                setInfoDeleted();

                                PropertyCenter.getInstance().firePropertyChange("property_cp_detail_del", null, null);
                                PropertyCenter.getInstance().firePropertyChange("property_chat_list_delete", null, null);
                                finish();
                                break;
                            // Any other code leaves the screen open and shows an error.
                            case 10001:
                                ToastUtils.show(getApplicationContext(), getString(R.string.CONTACT_CODE_036));
                                break;
                            default:
                                ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, taskId);
                                break;
                        }
                    }
                });
            }

            /**
             * 2:点击取消按钮
             */
            @Override
            public void exit() {
                // Cancel only closes the dialog; the instance is kept for the next delete click.
                dialog.dismiss();
            }
        };

        // The dialog field is assigned here, so showPopupWindow can call show on it right after
        // this method returns.
        dialog = new ErrorDialog(this, 1, listener, title, msg, confirm, cancel).createDialog();
    }


}
