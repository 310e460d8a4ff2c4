/*
 * Shows the items of one check sheet for the user to fill in, along with its image, hospital, date
 * and time, and saves them as a new record. The sheet comes from CheckListProxy's current module
 * and the account from AccountProxy, both read at attach time. onCreateView binds the views and
 * the date and time state. onActivityCreated attaches the adapter, loads the image and asks the
 * server for the sheet's items, which then fill the adapter. The host activity's right text button
 * becomes Save, which checks the items and writes them through CheckListAddController.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.archive.adapter.CheckListAddAdapter;
import com.sellarel.cloud.archive.controller.CheckListAddController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.widget.ShowDateTimeUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.WrapperLinearLayoutManager;

import java.util.Calendar;
import java.util.List;

public class CheckListAddFragment extends BaseFragment implements View.OnClickListener {
    public static final int CHECK_LIST_IMG_COLUMN_COUNT = 2;
    private static final String KEY_MODULE_ID = "key_module_id";
    private RecyclerView rvCheckListItems;
    CheckListAddAdapter addAdapter;
    private ImageView ivCheckListSnapshot;

    private Button btnSave;
    CheckListModule module;
    private Account account;

    /**
     * Year, month and day, passed unchanged into Calendar.set when saving, so the month slot is
     * read the way Calendar reads it, counting from 0.
     */
    private int[] YMD = new int[3];
    /**
     * Hour of day, minute and second, in the order Calendar.set takes them in saveCheckList.
     */
    private int[] HM = new int[3];
    private TextView tvCheckDate, tvCheckTime;
    private EditText etCheckHos;

    /**
     * Captures the module and account before the view exists, so onActivityCreated can use both in
     * its request.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.module = CheckListProxy.getInstance().getCheckModule();
        this.account = AccountProxy.getInstance().getCurrentAccount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.activity_checklist_add, container, false);

        btnSave = (Button) view.findViewById(com.sellarel.mcloud.kidney.R.id.btn_save);
        // Hides the layout's own save button, because saving goes through the action bar text
        // instead.
        btnSave.setVisibility(View.GONE);
        rvCheckListItems = (RecyclerView) view.findViewById(com.sellarel.mcloud.kidney.R.id.rv_checklist_items);

        rvCheckListItems.setLayoutManager(new WrapperLinearLayoutManager(getActivity()));
        // Size is not fixed because the item count changes when the server reply arrives.
        rvCheckListItems.setNestedScrollingEnabled(false);
        rvCheckListItems.setHasFixedSize(false);


        ivCheckListSnapshot = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_check_list);
        etCheckHos = (EditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_check_hospital);
        tvCheckTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_check_time);
        tvCheckDate = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_check_date);

        // Passes both arrays along with the text views, so this helper and the save step share the
        // same date state.
        ShowDateTimeUtils.initHmTime(tvCheckDate, tvCheckTime, YMD, HM);
        ivCheckListSnapshot.setOnClickListener(this);
        tvCheckDate.setOnClickListener(this);
        tvCheckTime.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadListeners();
        // postView must run before the request so that addAdapter exists when the callback calls
        // setContent.
        postView();

        CheckListAddController.obtainCheckList(getActivity(), account.getAccessToken(), module.getId(), new ITaskCallback() {
            @Override
            public void onComplete(int statuscode, Object result) {
                // Ignores a reply that arrives after the fragment has left its activity or while
                // the activity is closing.
                if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Any nonzero status shows the mapped error message and closes the screen, leaving
                // nothing to fill in.
                if (statuscode != 0) {
                    ToastUtils.show(getActivity(), CloudStatusCodeProxy.getInstance().getStatusCodeMessage(11, statuscode).intValue());
                    getActivity().finish();
                    return;
                }
                List content = (List) result;
                addAdapter.setContent(content, module);
            }
        });

        // The Save text is a view in the host activity, but its clicks come back to this
        // fragment's onClick.
        TextView makeB = (TextView) this.getActivity().findViewById(com.sellarel.mcloud.kidney.R.id.actionbar_right_text);
        makeB.setText("保存");
        makeB.setOnClickListener(this);
    }

    private void postView() {
        // Reuses an existing adapter on a later call, so the list keeps what it already holds.
        if (addAdapter == null) {
            addAdapter = new CheckListAddAdapter(getActivity());
        }
        rvCheckListItems.setAdapter(addAdapter);
        if (module != null) {
            // Prefers the remote image path over the local one. With neither path, the image view
            // stays as laid out.
            if (!TextUtils.isEmpty(module.getRemotePath())) {
                CloudImageLoader.getInstance().displayImage(module.getRemotePath(), ivCheckListSnapshot, CloudImageLoader.normalDisplayImageOptions);
            } else if (!TextUtils.isEmpty(module.getImagePath())) {
                CloudImageLoader.getInstance().displayImage(module.getImagePath(), ivCheckListSnapshot, CloudImageLoader.normalDisplayImageOptions);
            }
        }
    }

    private void loadListeners() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.kidney.R.id.iv_check_list:
                Intent intent = new Intent();
                String url = "";
                // Uses the same precedence as postView. With neither path, the viewer gets an
                // empty url.
                if (!TextUtils.isEmpty(module.getRemotePath())) {
                    url = module.getRemotePath();
                } else if (!TextUtils.isEmpty(module.getImagePath())) {
                    url = module.getImagePath();
                }

                intent.putExtra("url", url);
                intent.setClass(getActivity(), PictureShowActivity.class);
                startActivity(intent);
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_check_date:
                showDate();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_check_time:
                showTime();
                break;
            case com.sellarel.mcloud.kidney.R.id.actionbar_right_text:
                saveCheckList();
                break;
        }
    }

    /**
     * Does nothing without an adapter, and refuses a list with an item left without a value. The
     * activity finishes right away, without waiting for the server fetch, whose callback adds nothing.
     */
    private void saveCheckList() {
        if (addAdapter != null) {
            List<CheckListFactor.CheckFactor> content = addAdapter.getContent();
            if (isDataIncomplete(content)) {
                ToastUtils.show(getActivity(), R.string.check_items_incomplete);
                return;
            }

            String hos = etCheckHos.getText().toString();
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance supplies the current milliseconds, and this set call leaves
            // them as they are.
            calendar.set(YMD[0],YMD[1],YMD[2],HM[0],HM[1],HM[2]);
            // Saves with the module's local image path, not the remote one.
            CheckListAddController.createCheckListByValue(content, module.getImagePath(), hos, calendar.getTime(), module.getId());
            //从服务器获取新增项目
            CheckListProxy.getInstance().getCheckModule().getCacheControllerImpl().getNewItemsFromServer(null, null, new TaskHost() {
                @Override
                public void onPostExecute(int taskID, BaseResult result) {
                    super.onPostExecute(taskID, result);

                }
            });
            getActivity().finish();

        }
    }

    private boolean checkHos(String hos) {
        return TextUtils.isEmpty(hos);
    }

    /**
     * Returns true at the first factor whose value is null or empty. An empty list counts as
     * complete.
     */
    private boolean isDataIncomplete(List<CheckListFactor.CheckFactor> checkFactors) {
        boolean incomplete = false;
        for (CheckListFactor.CheckFactor checkFactor : checkFactors) {
            if (TextUtils.isEmpty(checkFactor.value)) {
                incomplete = true;
                break;
            }
        }
        return incomplete;
    }


    /**
     * Passes the shared YMD and HM arrays, which saveCheckList later reads to build the record
     * time.
     */
    private void showDate() {
        ShowDateTimeUtils.showDate(getActivity(), tvCheckDate, tvCheckTime, YMD, HM);
    }

    /**
     * Only the time view is given here, with null where showDate passes a second view.
     */
    private void showTime() {
        ShowDateTimeUtils.showHmTime(getActivity(), tvCheckTime, null, YMD, HM);
    }
}
