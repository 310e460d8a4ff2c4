/*
 * Detection-settings screen in MeasureActivity: it shows the saved electrode choice, channel
 * choice and switch state from the EcgMeasureConfigure preferences. Tapping either settings row
 * opens a single-choice dialog; pressing submit saves the index, updates the row's label and
 * passes the value to EcgMonitor. A pick that is not submitted is discarded. super.onCreateView
 * runs first so the record controller and monitor listener from EcgBluetoothFragment are set up
 * before this screen uses them. The cancel button finishes the whole host activity.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.profile.R;

public class EcgDetectSetFragment extends EcgBluetoothFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so initActionBar, onClick and popBackStack work
     * only while the fragment is attached.
     */
    private MeasureActivity attachActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity = (MeasureActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachActivity = null;
    }

    @Override
    protected void initActionBar() {
        final ActionBar supportActionBar = attachActivity.getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        ImageButton left = (ImageButton) customView
                .findViewById(R.id.actionbar_left);
        TextView tvTitle = (TextView) customView
                .findViewById(R.id.actionbar_title);
        // Only the left button is wired up here; the layout's right button keeps its default look
        // and gets no listener.
        left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        tvTitle.setTextColor(getResources().getColorStateList(
                com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
        tvTitle.setText("检测设置");
        left.setOnClickListener(this);
        supportActionBar.setCustomView(customView, lp);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);
        if (supportActionBar.getCustomView() != null) {
            if (supportActionBar.getCustomView().getParent() != null) {
                ((Toolbar) supportActionBar.getCustomView().getParent())
                        .setContentInsetsAbsolute(0, 0);
            }
        }
    }

    private LinearLayout llset1;
    private LinearLayout llset2;
    TextView tvElectrode; // 获取textview对象
    TextView tvAisle; // 获取textview对象

    /**
     * Array positions are the values stored in preferences, so reordering these entries changes
     * what saved indexes mean and which channel count the submit handler derives.
     */
    String[] electrodeTag = { "七电极", "五电极", "三电极" };
    String[] aisleTag = { "通道一", "通道二", "通道三" };
    SharedPreferences sharedpreferences;
    /**
     * Shared by both dialogs and loaded from preferences when each dialog opens, so each dialog
     * preselects its saved value.
     */
    int defChoosedPosition;
    /**
     * Only loaded from preferences in isSetInfo; nothing in this class writes its state back.
     */
    private CheckBox chexk_switch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Called only for the base class's controller and monitor setup; the view it returns is
        // discarded and replaced by this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_detect, container, false);
        initActionBar();

        llset1 = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.linear_set1);
        llset1.setOnClickListener(this);
        llset2 = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.linear_set2);
        llset2.setOnClickListener(this);
        tvElectrode = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.text_electrode); // 获取textview对象
        tvAisle = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.text_aisle); // 获取textview对象
        chexk_switch = (CheckBox) view.findViewById(com.sellarel.mcloud.kidney.R.id.chexk_switch);
        // Must be assigned before isSetInfo and the dialogs run, since they all read from it.
        sharedpreferences = CloudApplication.getInstance().getSharedPreferences(
                "EcgMeasureConfigure", Context.MODE_PRIVATE);

        isSetInfo();

        return view;
    }

    /**
     * Each stored index is used directly as an array position, so a saved value outside 0 to 2
     * throws ArrayIndexOutOfBoundsException; with nothing saved the rows show 七电极 and 通道一 and the
     * switch is unchecked.
     */
    private void isSetInfo() {

        int tvElectrode_checkedItem = sharedpreferences
                .getInt("tvElectrode", 0);
        String tagElectrode = electrodeTag[tvElectrode_checkedItem];
        tvElectrode.setText(tagElectrode);

        int tvAisle_checkedItem = sharedpreferences.getInt("tvAisle", 0);
        String tagAisle = aisleTag[tvAisle_checkedItem];
        tvAisle.setText(tagAisle);

        boolean checked = sharedpreferences.getBoolean("chexk_switch", false);
        chexk_switch.setChecked(checked);
    }

    /**
     * Adds nothing; the base class unregisters the monitor listener and clears its references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;
            case com.sellarel.mcloud.kidney.R.id.text_contact:
                // 捷径：自动分享
                attachActivity.toAutoShare(this);
                break;
            case com.sellarel.mcloud.kidney.R.id.linear_set1:// 设置电极
                showElectrodeDialog();
                break;
            case com.sellarel.mcloud.kidney.R.id.linear_set2:// 通道
                showAisleDialog();
                break;
            default:
                break;
        }
    }

    private void showElectrodeDialog() {
        // Reloading the saved value each time the dialog opens stops an unsubmitted pick from a
        // previous dialog from carrying over.
        defChoosedPosition = sharedpreferences.getInt("tvElectrode", 0);
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(electrodeTag, defChoosedPosition,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Only remembered until submit. Dismissing the dialog writes
                                // nothing.
                                defChoosedPosition = which;
                            }
                        })
                .setPositiveButton(
                        getString(com.sellarel.mcloud.kidney.R.string.public_submit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Uses the last item clicked, or the saved index if the user
                                // submitted without clicking one.
                                tvElectrode.setText(electrodeTag[defChoosedPosition]);
                                // 点击提交后，在edit里插入数据，并提交数据.
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putInt("tvElectrode",
                                        defChoosedPosition);
                                // commit writes to storage synchronously on the UI thread, and its
                                // success result is ignored.
                                editor.commit();
                                // 七电极:3, 五电极:2, 三电极:1
                                EcgMonitor.setUseChannel(3-defChoosedPosition);
                            }
                        }).show();
    }

    private void showAisleDialog() {
        // Reloaded for the same reason as in showElectrodeDialog, and because defChoosedPosition
        // is shared with that dialog.
        defChoosedPosition = sharedpreferences.getInt("tvAisle", 0);
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(aisleTag, defChoosedPosition,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 点击选项，仅记录选中项，不提交数据。
                                defChoosedPosition = which;
                            }
                        })
                .setPositiveButton(
                        getString(com.sellarel.mcloud.kidney.R.string.public_submit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 点击提交后，在edit里插入数据，并提交数据.
                                tvAisle.setText(aisleTag[defChoosedPosition]);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putInt("tvAisle", defChoosedPosition);
                                // Unlike the electrode dialog's static call, the channel goes
                                // through the EcgMonitor singleton instance; for example,
                                // submitting 通道三 stores 2 and applies view channel 3.
                                editor.commit();

                                // 通道从1开始
                                EcgMonitor.getInstance().setViewChannel(defChoosedPosition + 1);
                            }
                        }).show();
    }

    @Override
    public void popBackStack() {
        // Finishes the host activity instead of returning to an earlier fragment.
        attachActivity.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        // Passes the message to EcgBluetoothFragment, which forwards it to the record controller
        // only while that controller is set.
        super.handleMessage(msg);
    }

}
