/*
 * Lists one medicine's records, showing each record's dose and a start~end time range. The data
 * arrives through setContent, and each row is drawn from one Medication by position. The dose text
 * comes from DrugUtils.
 */
package com.sellarel.medication.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.DrugUtils;

import java.util.ArrayList;

public class MedicationSubHistoryAdapter extends RecyclerView.Adapter<MedicationSubHistoryAdapter.ModuleHolder> {

	private ActivityMedicationContainer context;

	private ArrayList<Medication> list = new ArrayList<>();

	public MedicationSubHistoryAdapter(ActivityMedicationContainer context) {

		this.context = context;

	}

	/**
	 * A null argument keeps the current list. This method does not call notifyDataSetChanged
	 * itself.
	 */
	public void setContent(ArrayList<Medication> content) {

		if (content != null) {

			list = content;
		}

	}

	@Override
	public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.use_drug_his_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ModuleHolder holder, int position) {

		holder.fillFromItem(list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}


	protected class ModuleHolder extends RecyclerView.ViewHolder {

		private TextView tvDose;

		private TextView tvTime;

		public ModuleHolder(View itemView) {

			super(itemView);

			tvDose = (TextView) itemView.findViewById(R.id.tv_dose);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);

		}

		public void fillFromItem(Object data) {

			if (data == null) {
				return;
			}

			Medication medication = (Medication) data;

			// The item view's own context is used to build the dose text, not the stored
			// container.
			tvDose.setText(DrugUtils.getDoseStr(medication, itemView.getContext()));

			// Both ends default to empty, so a record with no times still shows a bare "~".
			String start = "";
			String end = "";

			if (!TextUtils.isEmpty(medication.getStartTime())) {
				start = medication.getStartTime();
			}

			// A stop time equal to the literal "0000-00-00" is treated like a missing one. Such a
			// record shows as its start time followed by a trailing "~", the form used for an
			// open-ended range.
			if (!TextUtils.isEmpty(medication.getStopTime())) {

				if (!TextUtils.equals(medication.getStopTime(), "0000-00-00")) {

					end = medication.getStopTime();
				}

			}

			tvTime.setText(start + "~" + end);
		}
	}
}
