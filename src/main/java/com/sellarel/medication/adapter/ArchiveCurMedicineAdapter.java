/*
 * Shows a read-only list of archived current medicines, one row per MedicineItem, each with a unit
 * icon, the name and a usage sentence built from the item's plan settings. setContent replaces the
 * whole list and redraws it, and onBindViewHolder hands each item to its holder, which formats the
 * text and keeps the item for clicks. Tapping a row turns the item into a Medication bundle and
 * asks the hosting ActivityMedicationContainer to show a MedicationPlanFragment, along with the
 * account given to the constructor.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.mcloud.data.bean.dbtable.MedicineItem;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.ArchiveCurMedicationFragment;
import com.sellarel.medication.MedicationPlanFragment;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.MedicationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 归档当前药品列表展示的Adapter
 */
public class ArchiveCurMedicineAdapter extends RecyclerView.Adapter<ArchiveCurMedicineAdapter.ArchiveCurMedicineViewHolder> {

    //数据
    private List<MedicineItem> medications = new ArrayList<MedicineItem>();
    //当前账户
    private Account account;
    /**
     * The account is only stored here; it is later put into the arguments of every plan fragment
     * opened from a row.
     */
    public ArchiveCurMedicineAdapter(Account account) {
        this.account =account;
    }

    /**
     * 设置数据
     */
    public void setContent(@NonNull List<MedicineItem> medItems){
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setContent is called again; an empty input clears the rows.
        medications.clear();
        medications.addAll(medItems);
        notifyDataSetChanged();
    }
    @Override
    public ArchiveCurMedicineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArchiveCurMedicineViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_archive_cur_medicine,null));
    }

    @Override
    public void onBindViewHolder(ArchiveCurMedicineViewHolder holder, int position) {
        holder.fillFromItem(medications.get(position));
    }

    @Override
    public int getItemCount() {
        return medications.size();
    }

    /**
     * Item布局的ViewHolder
     */
    protected class ArchiveCurMedicineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * This is the item last bound to this holder; because holders are recycled, the click
         * handler reads this field rather than a position fixed at creation.
         */
        private MedicineItem item;
        private ImageView ivImg;
        private TextView tvName;
        private TextView tvUsage;
        private RelativeLayout rlItem;
        public ArchiveCurMedicineViewHolder(View itemView) {
            super(itemView);
            ivImg= (ImageView) itemView.findViewById(R.id.iv_riacm_img);
            tvName= (TextView) itemView.findViewById(R.id.tv_riacm_name);
            tvUsage= (TextView) itemView.findViewById(R.id.tv_riacm_usage);
            rlItem= (RelativeLayout) itemView.findViewById(R.id.rl_riacm_item);
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==R.id.rl_riacm_item){
                performItem();
            }
        }

        /**
         * 实现条目点击事件
         */
        private void performItem() {
            // The arguments are built in steps: the MedicineItem becomes a Medication,
            // Medication.parse turns that into a Bundle, then a marker under
            // ArchiveCurMedicationFragment.TAG and the account are added for the plan fragment to
            // read.
            Medication parse = MedicineItem.parse(item);
            MedicationPlanFragment planFra = new MedicationPlanFragment();
            Bundle bundle = Medication.parse(parse, null);
            bundle.putString(ArchiveCurMedicationFragment.TAG,ArchiveCurMedicationFragment.TAG);
            bundle.putSerializable("Account:current_account",account);
            Context context = itemView.getContext();
            // Only an ActivityMedicationContainer host can render the fragment; under any other
            // context the tap does nothing.
            if(context instanceof ActivityMedicationContainer){
                planFra.setArguments(bundle);
                ActivityMedicationContainer container= (ActivityMedicationContainer) context;
                container.renderFragment(planFra);
            }
        }

        /**
         * 自我填充
         */
        public void fillFromItem(MedicineItem item) {
            this.item=item;
            // The listener is set on every bind and item is assigned just before, so a tap always
            // acts on the row's current item.
            rlItem.setOnClickListener(this);
            ivImg.setImageResource(MedicationUtil.getResourceIDByUnit(itemView.getContext(),item.getUnit()));
            tvName.setText(item.getName());
            List<MedicationAddPlanItem> settings = item.getSetting();
            // The first code of this pair chooses among the format strings below, and the second
            // decides whether only the first dose or each dose is printed; only the combinations
            // tested below produce text.
            int[] planAllSame = MedicationAddPlanItem.isSettingAllDosesSame(settings);
            float[] allDoses = MedicationAddPlanItem.obtainAllDose(settings);
            String[] strWeek1 = itemView.getContext().getResources().getStringArray(R.array.sa_medication_add_weeks_1);
            // Weekday numbers are 1-based, so they index strWeek1 with week minus one, as in the
            // 12/21 case below.
            int[] weeks = MedicationAddPlanItem.obtainAllWeek(settings);
            // The result stays empty when no branch matches or when the dose count has no case,
            // and the usage view is then blank.
            String result="";
            Context context = itemView.getContext();
            //按计划类型和显示方式拼接用法说明
            if(planAllSame[0]==11&&planAllSame[1]==20){
                // Example: three doses of 0.5 fill usage_1 with "3", "0.5" and the unit, so the
                // count here comes from the length of the dose array.
                result=String.format(itemView.getContext().getString(R.string.medication_main_item_usage_1),String.valueOf(allDoses.length),String.valueOf(allDoses[0]),item.getUnit());
            }else if(planAllSame[0]==11&&planAllSame[1]==21){
                // Each dose is printed followed by the unit; only 2, 3 or 4 doses are handled, and
                // other counts leave the text empty.
                switch (allDoses.length){
                    case 2:
                        result=String.format(context.getString(R.string.medication_main_item_usage_2),String.valueOf(allDoses[0]),item.getUnit(),String.valueOf(allDoses[1]),item.getUnit());
                        break;
                    case 3:
                        result=String.format(context.getString(R.string.medication_main_item_usage_3),String.valueOf(allDoses[0]),item.getUnit(),String.valueOf(allDoses[1]),item.getUnit(),String.valueOf(allDoses[2]),item.getUnit());
                        break;
                    case 4:
                        result=String.format(context.getString(R.string.medication_main_item_usage_4),String.valueOf(allDoses[0]),item.getUnit(),String.valueOf(allDoses[1]),item.getUnit(),String.valueOf(allDoses[2]),item.getUnit(),String.valueOf(allDoses[3]),item.getUnit());
                        break;
                    default:
                        break;
                }
            }else if(planAllSame[0]==12&&planAllSame[1]==20){
                // Here the count printed is the number of settings, not the length of the dose
                // array as in the 11/20 case.
                result=String.format(context.getString(R.string.medication_main_item_usage_6),String.valueOf(settings.size()),String.valueOf(allDoses[0]),item.getUnit());
            }else if(planAllSame[0]==12&&planAllSame[1]==21){
                switch (allDoses.length){
                    case 2:
                        // Example: weeks {1, 3} with doses {1.0, 2.0} pick strWeek1[0] and
                        // strWeek1[2], each followed by its dose and the unit; only 2 or 3 entries
                        // are handled.
                        result=String.format(context.getString(R.string.medication_main_item_usage_7),strWeek1[weeks[0]-1],String.valueOf(allDoses[0]),item.getUnit(),strWeek1[weeks[1]-1],String.valueOf(allDoses[1]),item.getUnit());
                        break;
                    case 3:
                        result=String.format(context.getString(R.string.medication_main_item_usage_8),strWeek1[weeks[0]-1],String.valueOf(allDoses[0]),item.getUnit(),strWeek1[weeks[1]-1],String.valueOf(allDoses[1]),item.getUnit(),strWeek1[weeks[2]-1],String.valueOf(allDoses[2]),item.getUnit());
                        break;
                    default:
                        break;
                }
            } else if (planAllSame[0]==13&&planAllSame[1]==20) {
                // The 13, 15 and 16 cases pass the fixed strings "1", "3" and "4" into their
                // formats together with the first dose and the unit; 15 and 16 share usage_9.
                result=String.format(context.getString(R.string.medication_main_item_usage_5),"1",String.valueOf(allDoses[0]),item.getUnit());
            }else if(planAllSame[0]==14&&planAllSame[1]==20){
                result=String.format(context.getString(R.string.medication_main_item_usage_10),String.valueOf(allDoses[0]),item.getUnit());
            }else if(planAllSame[0]==15&&planAllSame[1]==20){
                result=String.format(context.getString(R.string.medication_main_item_usage_9),"3",String.valueOf(allDoses[0]),item.getUnit());
            }else if(planAllSame[0]==16&&planAllSame[1]==20){
                result=String.format(context.getString(R.string.medication_main_item_usage_9),"4",String.valueOf(allDoses[0]),item.getUnit());
            }
            tvUsage.setText(result);
        }
    }
}
