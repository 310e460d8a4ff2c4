/*
 * Lists medicine items, each row showing an icon chosen by unit, the name and a usage sentence
 * built from the item's setting entries. setContent copies the given list. onBindViewHolder passes
 * each element to ModuleHolder, which casts it to MedicineItem and picks one usage format from a
 * code pair returned by MedicationAddPlanItem.isSettingAllDosesSame. Tapping a row builds a bundle
 * from the item, adds the origin tag and account, and asks the host ActivityMedicationContainer to
 * render MedicationPlanFragment.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.mcloud.data.bean.dbtable.MedicineItem;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.MedicationPlanFragment;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.MedicationUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterMedicine extends RecyclerView.Adapter<AdapterMedicine.ModuleHolder> {

    private Account account;
    private ArrayList list;
    private Context context;
    /**
     * Written into the plan bundle as both key and value, so the opened screen can test for the
     * key with containsKey.
     */
    private String tag;

    public AdapterMedicine(Context context, String tag, Account account) {
        this.context = context;
        this.tag = tag;
        this.account = account;
        list = new ArrayList();
    }

    //更新数据源
    public void setContent(ArrayList list) {

        // The old list is one of this adapter's own copies, so clearing it never touches a
        // caller's list; the copy also keeps later changes by the caller from reaching the rows
        // until setContent is called again.
        if (this.list != null) {
            this.list.clear();
        }
        this.list = list != null ? new ArrayList(list) : null;
        notifyDataSetChanged();
    }

    @Override
    public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_item_medicine_new, parent, false);
        ModuleHolder holder = new ModuleHolder(view, context);
        return holder;
    }


    @Override
    public void onBindViewHolder(ModuleHolder holder, int position) {

        // Every element must be a MedicineItem, because fillFromItem casts it without checking.
        holder.fillFromItem(this.list.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected class ModuleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MedicineItem item;
        private Context context;
        private LinearLayout llMainMedicine;
        private ImageView ivImg;
        private TextView tvName, tvUsage;

        public ModuleHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            llMainMedicine = (LinearLayout) itemView.findViewById(R.id.ll_rim_main_medicine);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_medicine);
            tvName = (TextView) itemView.findViewById(R.id.tv_rim_medicine_name);
            tvUsage = (TextView) itemView.findViewById(R.id.tv_rimn_medicine_usage);
        }

        public void fillFromItem(Object item) {

            // A null element leaves the recycled row showing its previous item, text and click
            // target.
            if (item != null) {

                MedicineItem medicineItem = (MedicineItem) item;
                this.item = medicineItem;

                ivImg.setImageResource(MedicationUtil.getResourceIDByUnit(context, medicineItem.getUnit()));
                tvName.setText(medicineItem.getName());

                List<MedicationAddPlanItem> listDatas = medicineItem.getSetting();
                // The branches below compare the first code against 11 to 16 and the second
                // against 20 or 21. A code pair not handled there leaves usage as an empty string.
                int[] settingAllDosesSame = MedicationAddPlanItem.isSettingAllDosesSame(listDatas);//第一个元素：给药方式，第二个元素：用量
                float[] doses = MedicationAddPlanItem.obtainAllDose(listDatas);//所有的用量
                String[] weeks_1 = context.getResources().getStringArray(R.array.sa_medication_add_weeks_1);
                int[] weeks = MedicationAddPlanItem.obtainAllWeek(listDatas);

                String usage = "";
                // This local variable shadows the holder's context field, so strings below are
                // read from the row view's context.
                Context context = itemView.getContext();

                // A do-while(false) block used only so that each break exits at the first matching
                // branch.
                do {

                    //每次x粒，每天x次
                    if (settingAllDosesSame[0] == 11 &&
                            settingAllDosesSame[1] == 20) {

                        // The dose count doubles as the daily count: doses {1.0, 1.0, 1.0} format
                        // as "3", "1.0" and the unit, since String.valueOf on a float always
                        // prints a decimal part.
                        usage = String.format(itemView.getContext().getString(R.string.medication_main_item_usage_1), String.valueOf(doses.length), String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                    //每次x粒，每天x次，固定时间x
                    if (settingAllDosesSame[0] == 11 &&
                            settingAllDosesSame[1] == 21) {

                        // Each dose is written with its own unit for 2, 3 or 4 doses; any other
                        // count leaves usage empty.
                        switch (doses.length) {
                            case 2:
                                usage = String.format(context.getString(R.string.medication_main_item_usage_2), String.valueOf(doses[0]), medicineItem.getUnit(), String.valueOf(doses[1]), medicineItem.getUnit());
                                break;
                            case 3:
                                usage = String.format(context.getString(R.string.medication_main_item_usage_3), String.valueOf(doses[0]), medicineItem.getUnit(), String.valueOf(doses[1]), medicineItem.getUnit(), String.valueOf(doses[2]), medicineItem.getUnit());
                                break;
                            case 4:
                                usage = String.format(context.getString(R.string.medication_main_item_usage_4), String.valueOf(doses[0]), medicineItem.getUnit(), String.valueOf(doses[1]), medicineItem.getUnit(), String.valueOf(doses[2]), medicineItem.getUnit(), String.valueOf(doses[3]), medicineItem.getUnit());
                                break;
                        }
                        break;
                    }

                    //每周x天，每次x粒
                    if (settingAllDosesSame[0] == 12 &&
                            settingAllDosesSame[1] == 20) {

                        // The day count here is the number of setting entries, not the length of
                        // the dose array.
                        usage = String.format(context.getString(R.string.medication_main_item_usage_6), String.valueOf(listDatas.size()), String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                    //每周x天，每次x粒，固定时间x
                    if (settingAllDosesSame[0] == 12 &&
                            settingAllDosesSame[1] == 21) {

                        // Only 2 or 3 doses are written here; other counts leave usage empty.
                        switch (doses.length) {
                            case 2:
                                // Week values are used 1-based: weeks[0] = 3 selects weeks_1[2]. A
                                // value of 0, or one past the array's length, throws
                                // ArrayIndexOutOfBoundsException.
                                usage = String.format(context.getString(R.string.medication_main_item_usage_7), weeks_1[weeks[0] - 1], String.valueOf(doses[0]), medicineItem.getUnit(),
                                        weeks_1[weeks[1] - 1], String.valueOf(doses[1]), medicineItem.getUnit());
                                break;
                            case 3:
                                usage = String.format(context.getString(R.string.medication_main_item_usage_8), weeks_1[weeks[0] - 1], String.valueOf(doses[0]), medicineItem.getUnit(),
                                        weeks_1[weeks[1] - 1], String.valueOf(doses[1]), medicineItem.getUnit(),
                                        weeks_1[weeks[2] - 1], String.valueOf(doses[2]), medicineItem.getUnit());
                                break;
                        }
                        break;
                    }

                    if (settingAllDosesSame[0] == 13 &&
                            settingAllDosesSame[1] == 20) {

                        // The count is the fixed text "1" rather than a value from the settings.
                        usage = String.format(context.getString(R.string.medication_main_item_usage_5), "1", String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                    //每天晚上x粒
                    if (settingAllDosesSame[0] == 14 &&
                            settingAllDosesSame[1] == 20) {

                        usage = String.format(context.getString(R.string.medication_main_item_usage_10), String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                    if (settingAllDosesSame[0] == 15 &&
                            settingAllDosesSame[1] == 20) {

                        // Codes 15 and 16 share format usage_9 and differ only in the fixed count,
                        // "3" here and "4" below.
                        usage = String.format(context.getString(R.string.medication_main_item_usage_9), "3", String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                    if (settingAllDosesSame[0] == 16 &&
                            settingAllDosesSame[1] == 20) {

                        usage = String.format(context.getString(R.string.medication_main_item_usage_9), "4", String.valueOf(doses[0]), medicineItem.getUnit());
                        break;
                    }

                } while (false);

                tvUsage.setText(usage);
                // The listener is set only when an item is bound, and it reads the item field, so
                // a tap always acts on the last non-null item bound to this row.
                llMainMedicine.setOnClickListener(this);
            }
        }

        private void performItem() {
            // The bundle is built from the tapped item; the origin tag and account are added to it
            // afterwards.
            Bundle bundle = MedicineItem.parse(null, item);

            MedicationPlanFragment medicationPlanFragment = new MedicationPlanFragment();
            //第1个参数是由哪个Fragment传递过来
            bundle.putString(tag, tag);
            bundle.putSerializable("Account:current_account", account);
            medicationPlanFragment.setArguments(bundle);
            // Navigation happens only when the context is the container activity; with any other
            // context the tap does nothing.
            if (context instanceof ActivityMedicationContainer)
                ((ActivityMedicationContainer) context).renderFragment(medicationPlanFragment);
        }

        @Override
        public void onClick(View v) {

            // Only taps on the row's main layout open the plan screen.
            if (v.getId() == R.id.ll_rim_main_medicine) { //进入详情

                performItem();
            }
        }
    }
}
