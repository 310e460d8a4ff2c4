/*
 * Lets the user edit the remark of one contact. callMe stores the contact given as its first
 * argument in TemporaryData and starts the activity. preLoadData reads it back into cp on a fresh
 * start, and postInitUI closes the screen at once if none was found; otherwise it fills the remark
 * field and a comma-joined tag label. Confirming validates the text twice and sends a clone
 * carrying the new remark through the cache controller. Only on a success code does it write the
 * remark onto cp, save it locally, fire a refresh property change and close.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Config;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.util.List;

/**
 * 功能描述：修改备注类。
 */
public class ActivityModifyFriendRemark extends BasePermissionActivity implements View.OnClickListener {
    /**
     * 输入框
     */
    private EditText remarkEdit;
    /**
     * 传递参数，联系人对象
     */
    public static final String KEY_RTM_CP_OBJ = "RTM_CP_OBJ";
    /**
     * Contact being edited. It stays null when TemporaryData holds no entry or the activity is
     * rebuilt from saved state, and postInitUI then finishes the screen.
     */
    ContactPerson cp;
    /**
     * 标签管理按钮
     */
    private Button btnTagManange;

    public static void callMe(Context context, Object... objs) {

        if (objs != null) {
            // Only the first argument is used; it is handed over through TemporaryData under
            // KEY_RTM_CP_OBJ rather than as an Intent extra, and preLoadData reads it back.
            TemporaryData.save(KEY_RTM_CP_OBJ, objs[0]);
        }
        Intent intent = new Intent(context, ActivityModifyFriendRemark.class);
        context.startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    private void initActionBar() {

        // Builds a custom action bar with back on the left and confirm on the right, both routed
        // to onClick.
        ActionBar actionbar = getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(this);

        View customNav = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) customNav.findViewById(R.id.actionbar_title);
        // 左侧按钮
        ImageButton btnLeft = (ImageButton) customNav.findViewById(R.id.actionbar_left);
        btnLeft.setImageResource(R.drawable.public_ic_back);
        btnLeft.setOnClickListener(this);

        ImageButton btnRight = (ImageButton) customNav.findViewById(R.id.actionbar_right);
        btnRight.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        btnRight.setOnClickListener(this);

        textView.setText(com.sellarel.mcloud.kidney.R.string.edit_name);

        actionbar.setCustomView(customNav, layoutParams);
        actionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // Removing the Toolbar's content insets lets the custom view span the full width; the cast
        // assumes the custom view sits directly in a Toolbar.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {

        super.preLoadData(savedInstanceState);
        initActionBar();
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_modify_friend_remark);

        // The contact is taken only on a fresh start; on a restore cp stays null and postInitUI
        // closes the screen.
        if (savedInstanceState == null && TemporaryData.containsKey(KEY_RTM_CP_OBJ)) {
            cp = (ContactPerson) TemporaryData.get(KEY_RTM_CP_OBJ);
        }
    }

    @Override
    protected void initUI() {

        remarkEdit = (EditText) findViewById(com.sellarel.mcloud.kidney.R.id.et_remark);
        btnTagManange = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.btn_tag_manage_for_cp);
    }

    @Override
    protected void postInitUI() {

        if (cp == null) {
            finish();
        } else {
            remarkEdit.setText(cp.getRemark());

            // str stays null when there are no tags, so the button gets no text. Example: tags
            // ["a","b"] give "a,b," with a trailing comma.
            String str = null;
            List<String> tags = cp.getTagsList();
            if (tags != null && tags.size() != 0) {
                str = "";
                for (String item : tags) {
                    str = str + item;
                    str = str + ",";
                }
            }
            btnTagManange.setText(str);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                performModifiedComplete();
                break;
        }
    }

    private void performModifiedComplete() {

        // Runs when the confirm button is pressed; every failure path leaves cp untouched and the
        // screen open.
        final String remark = remarkEdit.getText().toString();

        /*
         * 检查文本框的有效性
		 */
        int result = AccountUtil.checkNickNameStyle(remark);

        // A nonzero nickname-rule code is shown as a toast under category 16 and stops the save.
        if (result != 0) {
            ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, result);
        } else {

            ContactPerson cp_clone = null;

            try {
                // The request is sent with a clone so cp keeps its old remark until the server
                // answers; if cloning fails cp_clone stays null and MODIFY_CODE_001 is shown.
                cp_clone = (ContactPerson) this.cp.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if (cp_clone == null) {
                ToastUtils.show(getApplicationContext(), com.sellarel.mcloud.kidney.R.string.MODIFY_CODE_001);
            } else {
                // Second check against the real-name rule; its failure is shown as a dialog
                // instead of a toast.
                int res = AccountUtil.checkRealNameStyle(remark);

                if (res != 0) {
                    ErrorDialogUtil.showErrorDialog(this, 16, res, true);
                } else {

                    cp_clone.setRemark(remark);

                    final ContactController cacheController = ContactPersonModule.getInstance().getCacheController();
                    // Without a cache controller nothing is sent, and the user sees a toast only
                    // in developer mode.
                    if (cacheController != null) {

                        cacheController
                                .doUpdateItemsFromServer(this, cp_clone,
                                        new ITaskCallback() {

                                            @SuppressLint("StringFormatInvalid")
                                            @Override
                                            public void onComplete(int code, Object obj) {
                                                switch (code) {

                                                    // Codes 10001 and 41200 count as success only when
                                                    // cp's state flag is 1; otherwise the callback does
                                                    // nothing and the screen stays open.
                                                    case 10001:
                                                    case 41200:

                                                        if (cp.getStateFlag() == 1) {
                                                            // update local
                                                            cp.setRemark(remark);

                                                            // The original cp, now carrying the new remark, is
                                                            // saved locally, not the clone sent to the server.
                                                            cacheController.addOrupdateLocalItems(cp);

                                                            //通知上个页面进行刷新
                                                            PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null,
                                                                    cp.getId());

                                                            finish();

                                                            if (Config.isDeveloperMode) {
                                                                ToastUtils.show(
                                                                        getApplicationContext(), com.sellarel.mcloud.kidney.R.string.MODIFY_CODE_002);
                                                            }
                                                        }

                                                        break;

                                                    // Code 0 always applies the remark locally, notifies
                                                    // the previous page through the refresh property
                                                    // with the contact id, and closes.
                                                    case 0:

                                                        cp.setRemark(remark);

                                                        cacheController.addOrupdateLocalItems(cp);

                                                        //通知上个页面进行刷新
                                                        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null,
                                                                cp.getId());

                                                        finish();

                                                        break;

                                                    // Any other code is shown as an error toast under
                                                    // category 16.
                                                    default:

                                                        // 屏蔽的可能的错误返回码。
                                                        ErrorDialogUtil
                                                                .showErrorToast(
                                                                        getApplicationContext(),
                                                                        16,
                                                                        code);
                                                }

                                            }

                                        });
                    } else {
                        if (Config.isDeveloperMode) {
                            ToastUtils.show(getApplicationContext(), com.sellarel.mcloud.kidney.R.string.MODIFY_CODE_003);
                        }
                    }
                }
            }
        }
    }

}
