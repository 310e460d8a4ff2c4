/*
 * Lists the editable reminder rows of a medication plan, one MedicationAddPlanItem per row, each
 * with a time, a dose field and either an ordinal label or a weekday. Holders write edits straight
 * into the items of the adapter's own list: typed doses through the text watcher, weekdays through
 * WeekSelectListener, and times through TimeSetListener, which on the first row also shifts every
 * later row. getContent returns that same list, so reading it after editing yields the changed
 * items.
 */
package com.sellarel.medication.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.framework.util.ListUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.ShowDateTimeUtils;
import com.sellarel.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加计划提醒的Adapter
 */
public class MedicationAddPlanAdapter extends RecyclerView.Adapter<MedicationAddPlanAdapter.MedicationAddPlanViewHolder> {
    //数据
    private List<MedicationAddPlanItem> list=new ArrayList<MedicationAddPlanItem>();
    //上下文对象
    private Context context;
    public MedicationAddPlanAdapter(Context context) {
        this.context=context;
    }

    /**
     * 设置数据
     * @param content 数据
     */
    public void setContent(List<MedicationAddPlanItem> content){
        // When ListUtils.isEmpty reports the input empty, the rows already shown are kept rather
        // than cleared.
        if(!ListUtils.isEmpty(content)){
            list.clear();
            list.addAll(content);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取内容
     * @return 当前数据
     */
    public List<MedicationAddPlanItem> getContent(){
        // This is the live list, not a copy, so the holders' edits are visible to the caller and
        // the caller's changes affect what is drawn.
        return list;
    }

    @Override
    public MedicationAddPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MedicationAddPlanViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_medication_add_plan,null));
    }

    @Override
    public void onBindViewHolder(MedicationAddPlanViewHolder holder, int position) {
        // The adapter's own list is passed so that the holder, and the listeners it creates, can
        // change other rows, as TimeSetListener does for row 0.
        holder.fillFromItem(list,position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Item的ViewHolder
     */
    protected class MedicationAddPlanViewHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {
        private TextView firstTime;
        int position;
        TextView tvTime;
        private EditText   etDose;
        TextView tvWeek;
        MedicationAddPlanItem item;
        List<MedicationAddPlanItem> list;

        public MedicationAddPlanViewHolder(View itemView) {
            super(itemView);
            firstTime= (TextView) itemView.findViewById(R.id.tv_rimap_first_time);
            tvTime= (TextView) itemView.findViewById(R.id.tv_rimap_time);
            etDose= (EditText) itemView.findViewById(R.id.et_rimap_dose);
            tvWeek= (TextView) itemView.findViewById(R.id.tv_rimap_week);
            tvTime.setOnClickListener(this);
            tvWeek.setOnClickListener(this);
            etDose.addTextChangedListener(this);
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==R.id.tv_rimap_time){
                performTime();
            }else if(vId==R.id.tv_rimap_week){
                performWeek();
            }
        }

        /**
         * 提示一个dialog框选择周
         */
        private void performWeek() {
            // The wheel starts on the first weekday; confirming stores the choice through
            // WeekSelectListener and cancelling only dismisses the dialog.
            final String[] strWeek=itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            AlertDialog.Builder builder=new AlertDialog.Builder(itemView.getContext());
            View view= LayoutInflater.from(itemView.getContext()).inflate(R.layout.medicine_unit_select_dialog,null);
            final WheelView weekPickerView= (WheelView) view.findViewById(R.id.wv_musd_medicine_unit);
            weekPickerView.setOffset(1);
            weekPickerView.setItems(Arrays.asList(strWeek));
            weekPickerView.setSeletion(0);
            builder.setView(view).setPositiveButton(R.string.confirm_text, new WeekSelectListener(this, weekPickerView, strWeek)).setNegativeButton(R.string.cancel_text, new DismissClickListener()).create().show();
        }

        /**
         * 选择提醒时间
         */
        private void performTime() {
            // cur holds today's year, month and day, and time splits the stored HHMM integer, so
            // 830 gives hour 8 and minute 30. The same time array is handed to TimeSetListener,
            // which overwrites it with the picked values.
            int[] cur=new int[3];
            int[] time=new int[2];
            cur[0]=TimeUtils.getCurrentYear();
            cur[1]=TimeUtils.getCurrentMonth();
            cur[2]=TimeUtils.getCurrentDay();
            time[0] = item.getTime() / 100;
            time[1] = item.getTime() % 100;
            ShowDateTimeUtils.showUpdateTime(itemView.getContext(),cur,time, new TimeSetListener(this, MedicationAddPlanAdapter.this, time));
        }

        /**
         * Turns an HHMM integer into minutes after midnight: 830 becomes 8*60+30 = 510.
         */
        public int convert2Real(int time){
            return (time/100)*60+time%100;
        }

        /**
         * 自我填充
         * @param position
         */
        public void fillFromItem(List<MedicationAddPlanItem> list, int position) {
            this.position=position;
            // The item is assigned before the dose text is set because setText fires
            // onTextChanged, which writes into item; in the reverse order this row's dose would be
            // written into the previously bound item.
            this.item=list.get(position);
            this.list=list;
            // Rows whose showWhat is 30 show a numbered label (position+1) instead of the weekday;
            // INVISIBLE keeps the hidden view's space in the layout.
            if(item.getShowWhat()==30){
                firstTime.setText(String.format(itemView.getContext().getString(R.string.sma_medicine_add_plan_item_1st_time), position+1));
                firstTime.setVisibility(View.VISIBLE);
                tvWeek.setVisibility(View.INVISIBLE);
            }else{
                tvWeek.setText(getWeekStr(item.getWeek()));
                tvWeek.setVisibility(View.VISIBLE);
                firstTime.setVisibility(View.INVISIBLE);
            }
            // A stored dose of exactly "0.0" is shown as an empty field; any other string is shown
            // as it is.
            if(!TextUtils.equals("0.0",item.getDose())){
                etDose.setText(item.getDose());
            }else{
                etDose.setText("");
            }
            tvTime.setText(item.getStrTime());
        }

        /**
         * 根据周时间返回周字符
         * @param week
         * @return
         */
        private String getWeekStr(int week) {
            String[] strs=itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            // week is 1-based, so week 1 reads element 0; WeekSelectListener stores the picked
            // index plus one to match.
            return strs[week-1];
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text leaves the stored number unchanged, and text that Float cannot parse,
            // such as a lone ".", is caught and logged, so the item keeps the last number that
            // parsed.
            String str=s.toString();
            try {
                if (!TextUtils.isEmpty(str)) {
                    Float num=Float.valueOf(str.trim());
                    item.setNum(num);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
