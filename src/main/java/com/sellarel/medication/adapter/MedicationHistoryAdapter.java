/*
 * Shows one row per group of medication records and, when a row is tapped, opens that medicine's
 * sub-history. setContent replaces the grouped data that onBindViewHolder reads. Each row shows
 * the unit icon and the name of the first record in its group. The click handler finds the records
 * to show by passing the displayed name and every group to Medication.convertMedicationSubHistory.
 * The result goes into a fragment if the context is an ActivityMedicationContainer, or into a new
 * container activity otherwise.
 */
package com.sellarel.medication.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.MedicationSubHistoryFragment;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.MedicationUtil;
import com.sellarel.widget.RoundedImageView;

import java.util.ArrayList;

public class MedicationHistoryAdapter extends RecyclerView.Adapter<MedicationHistoryAdapter.ModuleHolder> {

	private Context context;

	private Account account;

	/**
	 * Each inner list is one group of records; only its element 0 is drawn, but the click handler
	 * passes all groups.
	 */
	private ArrayList<ArrayList<Medication>> lists = new ArrayList<>();

	public MedicationHistoryAdapter(Context context, Account account) {

		this.context = context;
		this.account = account;

	}

	public void setContent(@NonNull ArrayList<ArrayList<Medication>> medications) {

		// The caller's list is kept by reference, not copied, so later changes to it reach the
		// adapter without a notify call.
		this.lists = medications;

		notifyDataSetChanged();
	}

	@Override
	public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_history_medicine, parent, false), context);
	}

	@Override
	public void onBindViewHolder(MedicationHistoryAdapter.ModuleHolder holder, int position) {

		// An empty inner group would throw here, since element 0 is read without a size check.
		holder.fillFromItem(lists.get(position).get(0));
	}

	@Override
	public int getItemCount() {
		return lists.size();
	}

	@Override
	public long getItemId(int i) {
		// The ID is only the position, so it does not follow a group if the list is reordered.
		return i;
	}


	protected class ModuleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Context context;

		private RoundedImageView rivMedicine;

		private TextView tvMedicineName;

		private RelativeLayout llMedicineHistoryItem;

		public ModuleHolder(View itemView, Context context) {
			super(itemView);

			this.context = context;

			llMedicineHistoryItem = (RelativeLayout) itemView.findViewById(R.id.ll_rihm_medicine_history_item);
			rivMedicine = (RoundedImageView) itemView.findViewById(R.id.iv_rihm_medicine);
			tvMedicineName = (TextView) itemView.findViewById(R.id.tv_rihm_medicine_name);
		}

		public void fillFromItem(Object data) {

			if (data == null) {
				return;
			}

			Medication medication = (Medication) data;

			rivMedicine.setImageResource(MedicationUtil.getResourceIDByUnit(context, medication.getUnit()));

			tvMedicineName.setText(medication.getMedicineName());

			loadListener();
		}

		private void loadListener() {

			llMedicineHistoryItem.setOnClickListener(this);
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.ll_rihm_medicine_history_item) {

				// The name is read back from the row's own text and trimmed, so the lookup key is
				// exactly what was shown.
				String medicineName = tvMedicineName.getText().toString().trim();

				ArrayList<Medication> list = Medication.convertMedicationSubHistory(medicineName, lists);

				Bundle bundle = new Bundle();
				// The class loader is set so that Medication parcelables in the list can be
				// rebuilt when the bundle is read.
				bundle.setClassLoader(Medication.class.getClassLoader());
				bundle.putParcelableArrayList("medicine_sub_history", list);

				// Inside the container the fragment is swapped in place; from any other context a
				// new container activity receives the same list as an intent extra instead.
				if (context instanceof ActivityMedicationContainer) {

					((ActivityMedicationContainer) context).renderFragment(MedicationSubHistoryFragment.newInstance(account, bundle));

				} else {

					Intent intent = new Intent(context, ActivityMedicationContainer.class);
					intent.setExtrasClassLoader(Medication.class.getClassLoader());
					intent.putExtra("medicine_sub_history", list);

					context.startActivity(intent);
				}

			}

		}
	}
}
