/*
 * Creates or edits a contact tag (group) and its members. preLoadData reads the mode from the
 * intent, where a missing KEY_SOURCE means add, and in modify mode the old tag name; on a fresh
 * start it adds a FragmentModifyTagWidget, which getModifiedFragment later finds as the first
 * fragment in the manager. Confirm asks that fragment whether it is ready, validates the name, and
 * passes the fragment's add and delete logs to markTag, which updates local tag data after the
 * server succeeds. In modify mode a delete button opens a confirmation dialog that removes the tag
 * from every contact in it. finish is overridden so back first leaves the fragment's delete state.
 */
package com.sellarel.cloud.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import java.util.List;

/**
 * 功能描述：用户标签类。
 */
public class ActivityModifyTag extends BasePermissionActivity implements View.OnClickListener {
    /**
     * 添加用户
     */
    public static final int SOURCE_ADD = 0;
    /**
     * 修改用户
     */
    public static final int SOURCE_MDOFIED = 1;
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_TAG = "key_tag";
    public static final String TAG_MODIFIED_ADD = "tag_modified_add";
    public static final String TAG_MODIFIED_DEL = "tag_modified_del";
    private final String tag = "TagManager";
    /**
     * This initial value is always overwritten in preLoadData, where a missing extra gives
     * SOURCE_ADD.
     */
    private int source = SOURCE_MDOFIED;
    private Button btnDelTag;
    private EditText etTag;
    /**
     * Stays null in add mode; in modify mode it names the tag being renamed or deleted.
     */
    String oldTag = null;
    /**
     * Fetched once when the activity object is created, before any lifecycle method runs.
     */
    ContactController controller = ContactPersonModule.getInstance().getCacheController();
    /**
     * Built on first use by initPopupWindow and then reused.
     */
    Dialog dialog;

    private void initActionBar() {

        ActionBar actionbar = getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(this);

        View customNav = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) customNav.findViewById(R.id.actionbar_title);
        // 左侧返回箭头
        ImageButton btnLeft = (ImageButton) customNav.findViewById(R.id.actionbar_left);
        btnLeft.setImageResource(R.drawable.public_ic_back);
        btnLeft.setOnClickListener(this);
        // 右侧确认按钮
        ImageButton btnRight = (ImageButton) customNav.findViewById(R.id.actionbar_right);
        btnRight.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        btnRight.setOnClickListener(this);

        textView.setText(com.sellarel.mcloud.kidney.R.string.group_management);

        actionbar.setCustomView(customNav, layoutParams);
        actionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {

        super.preLoadData(savedInstanceState);
        source = getIntent().getIntExtra(KEY_SOURCE, SOURCE_ADD);
        if (source == SOURCE_MDOFIED) {
            oldTag = getIntent().getStringExtra(KEY_TAG);
        }
        // Only on a fresh start; after a restore the fragment manager re-creates the fragment
        // itself, so adding it again would give two.
        if (savedInstanceState == null) {

            FragmentModifyTagWidget fragment = new FragmentModifyTagWidget();

            FragmentManager manager = getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(com.sellarel.mcloud.kidney.R.id.tag_contact_manager, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void preInitUI() {

        super.preInitUI();
        // The layout is set here so the views exist before initUI builds the action bar and
        // postInitUI fills them.
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_modify_tag);

        etTag = (EditText) findViewById(com.sellarel.subscribe.R.id.et_input);
        btnDelTag = (Button) findViewById(com.sellarel.mcloud.kidney.R.id.btn_del_tag);

    }

    /**
     * 覆写onNewIntent以更新数据源。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fragment's data is refreshed; source and oldTag are not re-read from the new
        // intent.
        if (getModifiedFragment() != null) {
            getModifiedFragment().refreshData();
        }
    }

    @Override
    protected void initUI() {

        initActionBar();
    }

    @Override
    protected void postInitUI() {

        // The old name and the delete button appear only in modify mode.
        if (source == SOURCE_MDOFIED) {
            etTag.setText(oldTag);
            btnDelTag.setVisibility(View.VISIBLE);
            btnDelTag.setOnClickListener(this);
        }
        postEditTextView();
    }

    /**
     * 输入框完成时的操作。
     */
    @Deprecated
    private void postEditTextView() {

        etTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // actionId 0 is IME_ACTION_UNSPECIFIED, so the keyboard closes on that as well as
                // on Done; returning true consumes every editor action.
                if (EditorInfo.IME_ACTION_DONE == actionId || actionId == 0) {
                    keyBoardCancel();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.actionbar_left:
                finish();
                break;

            case R.id.actionbar_right:
                if (getModifiedFragment() != null) {
                    // Nothing is submitted unless the fragment reports it is ready.
                    if (getModifiedFragment().setReady()) {
                        permCompleteClick();
                    }
                }
                break;

            case com.sellarel.mcloud.kidney.R.id.btn_del_tag:
                String tagTitle = getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_title);
                String tagMessage = getString(com.sellarel.mcloud.kidney.R.string.group_delete_tag);
                String label_yes = getString(R.string.action_confirm);
                String label_no = getString(R.string.action_cancel);

                showPopupWindow(tagTitle, tagMessage, label_yes, label_no);
                break;
        }
    }

    @Override
    public void finish() {

        // 当前在删除状态时，返回按钮最优先
        if (getModifiedFragment() != null && getModifiedFragment().getManageState() == FragmentModifyTagWidget.ContactManageState.DEL) {
            getModifiedFragment().clearTheDelState();
        } else {
            super.finishWithAnimation();
        }
    }

    private int REQUEST_CODE_DEL = 1;

    /**
     * Only oldTag, newTag and addList go to the server; delList is used solely for the local
     * update on success.
     */
    private void markTag(String oldTag, String newTag, List<ContactPerson> addList, List<ContactPerson> delList) {

        controller.doMarkContactTagsFromServer(oldTag, newTag, addList, new ITaskCallback() {

            @Override
            public void onComplete(int code, Object obj) {
                switch (code) {
                    case 0:
                        if (delList != null) {
                            Log.w(tag, "希望删除分组：(" + oldTag + ")，对应数量：" + delList.size());
                        }

                        // On success, contacts in delList first lose oldTag (new tag null), then
                        // contacts in addList are moved from oldTag to newTag.
                        controller.manageCollectLocalTag(delList, oldTag, null);

                        if (addList != null) {
                            Log.w(tag, "希望更新或者添加分组：(" + newTag + ")，对应数量：" + addList.size());
                        }
                        controller.manageCollectLocalTag(addList, oldTag, newTag);

                        finish();
                        break;

                    default:

                        // A failed request shows the code as a toast under category 16 and keeps
                        // the screen open with the logs intact.
                        ErrorDialogUtil.showErrorToast(getApplicationContext(), 16, code);
                        break;
                }
            }
        });
    }

    /**
     * 完成按钮
     */
    private void permCompleteClick() {

        // Validated with the tag-name rule: 0 proceeds, 10070 to 10072 each map to their own
        // toast, and any other code is ignored silently.
        String newTag = etTag.getText().toString();

        int result = AccountUtil.checkTagNameStyle(newTag);

        switch (result) {

            case 0: //没有问题

                if (getModifiedFragment() != null) {

                    // Members to add and remove as recorded by the fragment; the add log is
                    // dereferenced here, so the fragment must return non-null lists.
                    List<ContactPerson> addLog = getModifiedFragment().getAddLog();
                    List<ContactPerson> delLog = getModifiedFragment().getDelLog();

                    if (Config.isDeveloperMode) {
                        Log.e(tag, "提交时：add:" + addLog.size());
                        Log.e(tag, "提交时：del:" + delLog.size());
                    }

                    // An empty add log sends nothing and shows CONTACT_CODE_003 formatted with the
                    // size, which is 0 here.
                    if (addLog.isEmpty()) { //如果本地没有数据，-> 提交无意义
                        ToastUtils.show(
                                getApplicationContext(),
                                String.format(
                                        getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_003),
                                        addLog.size()));
                    } else {
                        // source-->add情况
                        if (source == SOURCE_ADD) {
                            // In add mode a name the controller already holds is refused; modify
                            // mode submits without this duplicate check.
                            if (controller.containTag(newTag)) {
                                ToastUtils.show(
                                        getApplicationContext(),
                                        getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_021));
                            } else {
                                // oldTag == null
                                markTag(oldTag, newTag, addLog, delLog);
                            }
                        } else if (source == SOURCE_MDOFIED) {
                            // oldTag！=null
                            markTag(oldTag, newTag, addLog, delLog);
                        }
                    }
                }
                break;

            case 10070:
                ToastUtils.show(
                        getApplicationContext(),
                        getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_022));
                break;

            case 10071:
                ToastUtils.show(
                        getApplicationContext(),
                        getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_023));
                break;

            case 10072:
                ToastUtils.show(
                        getApplicationContext(),
                        getString(com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_024));
                break;

            default:
                break;
        }
    }

    private void showPopupWindow(String tagTitle, String tagMessage, String label_yes, String label_no) {

        // Only the first call builds the dialog, so texts passed on later calls are not used.
        if (dialog == null) {
            initPopupWindow(tagTitle, tagMessage, label_yes, label_no);
        }

        dialog.show();
    }

    /**
     * 初始化删除分组的确认对话框。
     */
    private void initPopupWindow(String tagTitle, String tagMessage, String label_yes, String label_no) {

        ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

            @Override
            public void restart() {
                // Confirm: the tag's current members are read from the cache before the request so
                // the local update uses exactly that set; a request with a null new tag and null
                // list deletes the tag.
                dialog.dismiss();

                // 1.批量删除分组,数据源为当前分组下的数据集合，请求前先取出，保证请求时的集合不变。
                final List<ContactPerson> list = controller.getCache().filterTagCollect(oldTag);
                // 2.请求成功后刷新本地数据
                controller.doMarkContactTagsFromServer(oldTag, null, null,
                        new ITaskCallback() {

                            @Override
                            public void onComplete(int code, Object obj) {

                                switch (code) {
                                    // 批量删除 成功返回。
                                    case 0:
                                        // Success strips oldTag from the snapshot taken before the
                                        // request, then closes the screen.
                                        controller.manageCollectLocalTag(list, oldTag, null);
                                        finish();
                                        break;
                                    default:
                                        // A failed delete is only logged; the dialog is already
                                        // dismissed and the screen stays open.
                                        Log.w(tag, "批量删除分组失败:" + code);
                                        break;
                                }
                            }
                        });
            }

            @Override
            public void exit() {
                dialog.dismiss();
            }
        };
        dialog = new ErrorDialog(this, 1, listener, tagTitle,
                tagMessage, label_yes, label_no).createDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Adds nothing beyond the parent's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获得Modified宿主fragment。
     *
     * @return :: 可能为null
     */
    private FragmentModifyTagWidget getModifiedFragment() {

        // Only the first fragment is checked; it returns null when the manager has none or the
        // first is another type, so callers test the result on each use.
        List<Fragment> fmList = getSupportFragmentManager().getFragments();
        if (fmList != null && fmList.size() != 0) {
            Fragment first = fmList.get(0);
            if (first instanceof FragmentModifyTagWidget) {
                FragmentModifyTagWidget fragment = (FragmentModifyTagWidget) first;
                return fragment;
            }
        }
        return null;
    }
}
