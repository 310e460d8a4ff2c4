/*
 * Shows one stored check-list or inspection record, looked up by the uid passed in its arguments.
 * onAttach gets the shared CheckListModule from CheckListProxy and its cache controller.
 * onCreateView then reads the record with that uid, picks check-list or inspection wording, and
 * builds the views, the adapter and the content in that order, because fillView writes into the
 * adapter and text views created just before. The record's uploaded picture opens full screen when
 * tapped. deleteItem, from DeleteCheckList, asks for confirmation, deletes through the controller
 * and closes the host activity.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.archive.adapter.CheckListDetailAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.listener.DeleteCheckList;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.WrapperLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Description: 用于展示 检查清单/检验单详情 页面
 * <p>
 *
 */
public class CheckListDetailFragment extends BaseFragment implements DeleteCheckList {
    private TextView tvHos;
    private TextView tvTime;
    private RecyclerView rv;
    private CheckListDetailAdapter adapter;
    /**
     * False whenever the record is missing, so a missing record gets the inspection wording in the
     * delete dialog.
     */
    private boolean isCheckList;
    private static final String UID = "uid";
    private static final String DEL = "del";
    CheckListController controller;
    private CheckListModule module;
    /**
     * Null when the controller has no record for the uid; initView and fillView then skip their
     * record-based work and leave the layout defaults in place.
     */
    CheckListFactor clf;

    /**
     * 构造Fragment实例
     */
    public static CheckListDetailFragment getIntance(String Uid) {
        CheckListDetailFragment fragment = new CheckListDetailFragment();

        // The uid travels in the arguments Bundle so it is still there when the system recreates
        // the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(UID, Uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取Controller
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the controller is ready by the time the uid is
        // looked up there.
        module = CheckListProxy.getInstance().getCheckModule();
        controller = module.getCacheControllerImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_checklist_history_details, container, false);
        String s = getArguments().getString(UID);

        clf = controller.getCheckListFactor(s);

        // The record's value type, not the uid, decides whether this is a check list or an
        // inspection sheet.
        isCheckList = clf != null && module.isCheckList(clf.getValueType());
        initView(layout);
        initAdapter();
        fillView();
        return layout;
    }

    private void initView(View layout) {
        ImageView imgChecklist = (ImageView) layout.findViewById(R.id.iv_check_list);
        tvHos = (TextView) layout.findViewById(R.id.tv_check_hospital);
        tvTime = (TextView) layout.findViewById(R.id.tv_check_time);
        rv = (RecyclerView) layout.findViewById(R.id.rv_checklist_items);
        // With nested scrolling off and no fixed size, the item list takes the height of its rows
        // instead of scrolling on its own inside the page.
        rv.setLayoutManager(new WrapperLinearLayoutManager(getActivity()));
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(false);

        // The image is loaded only when the record has an upload path; otherwise the view keeps
        // the picture set in the layout.
        if (clf != null && !TextUtils.isEmpty(clf.getUploadFile())) {
            CloudImageLoader.getInstance().displayImage(clf.getUploadFile(), imgChecklist,
                    CloudImageLoader.normalDisplayImageOptions);
        }

        imgChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A tap does nothing without an upload path; otherwise the path goes to
                // PictureShowActivity as the "url" extra.
                if (clf != null && !TextUtils.isEmpty(clf.getUploadFile())) {
                    intent.putExtra("url", clf.getUploadFile());
                    intent.setClass(getActivity(), PictureShowActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //删除弹窗
    private void showPopupWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_title);
        // The message follows the record type worked out in onCreateView.
        if (isCheckList)
            builder.setMessage(R.string.delete_check_list_content);
            else
            builder.setMessage(R.string.delete_check_inspect_content);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host activity is closed right after the delete call, without waiting for any
                // result, since no callback is passed.
                controller.deleteCloudCheckList(clf, null);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(getString(com.sellarel.profile.R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter is created and attached only once, so calling this again keeps the existing
        // adapter.
        if (adapter == null) {
            adapter = new CheckListDetailAdapter(getActivity());
            rv.setAdapter(adapter);
        }
    }

    /**
     * 填充页面
     */
    private void fillView() {
        if (clf != null) {
            adapter.setContent(clf.getCheckItemList());
            tvHos.setText(clf.getValueOrigin());
            //tv_time时间格式转化
            try {
                // A null date leaves the layout's time text; a date that cannot be parsed is shown
                // unchanged by the catch below.
                if (clf.getValueDate() != null) {
                    tvTime.setText(dateFormat(clf.getValueDate()));
                }
            } catch (ParseException e) {
                tvTime.setText(clf.getValueDate());
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除操作
     */
    @Override
    public void deleteItem() {
        showPopupWindow();
    }

    /**
     * Reads a compact year-month-day-hour-minute-second string and returns it as "yyyy-MM-dd
     * HH:mm", so the seconds are dropped; input that does not start in that pattern throws
     * ParseException to the caller.
     */
    public String dateFormat(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = s.parse(dateString);
        return sdf.format(date);
    }
}
