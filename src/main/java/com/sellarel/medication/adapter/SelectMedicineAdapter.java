/*
 * Shows medicine search results and sends the user either to an add-medication form or to a detail
 * page. The constructor reads the search key and any saved result list from the incoming bundle. A
 * later setContent call replaces both. Tapping a row writes the chosen medicine into that same
 * bundle and renders FragmentAddMedication. Tapping the underlined name builds a fresh bundle for
 * MedicineDetailFragment that carries the key and the current list under "search_key" and
 * "select_list", the same keys the constructor reads.
 */
package com.sellarel.medication.adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.StringUtils;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.FragmentAddMedication;
import com.sellarel.medication.FragmentSelectMedication;
import com.sellarel.medication.MedicineDetailFragment;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.MedicationUtil;

import java.util.ArrayList;

public class SelectMedicineAdapter extends RecyclerView.Adapter<SelectMedicineAdapter.ModuleHolder> {

	private ActivityMedicationContainer context;

	/**
	 * A raw list; each item is cast to SearchMedicineItem when it is bound.
	 */
	private ArrayList list = new ArrayList();

	/**
	 * This bundle is kept for the adapter's lifetime and changed on each row tap, so values from
	 * earlier taps stay in it.
	 */
	private Bundle mBundle;

	private Account account;

	private String key;

	public SelectMedicineAdapter(ActivityMedicationContainer context, Bundle bundle, Account account) {

		this.context = context;
		this.account = account;
		this.mBundle = bundle;

		if (mBundle.containsKey("search_key")) {

			key = mBundle.getString("search_key");
		}

		// Restores a saved result list under the same key that performName writes, so the results
		// can be shown again without a new search.
		if (mBundle.containsKey("select_list")) {
			mBundle.setClassLoader(SearchMedicineItem.class.getClassLoader());
			ArrayList serializable = (ArrayList) mBundle.getSerializable("select_list");

			if(serializable != null){

				// Items are copied into this adapter's own list rather than taking the saved
				// list's reference.
				list.addAll(serializable);
			}


			notifyDataSetChanged();

		}

	}

	public void setContent(ArrayList list,String key) {

		this.key = key;

		// Clearing and then copying keeps the same list object, which any bundle built by
		// performName may also hold.
		this.list.clear();
		this.list.addAll(list);

		notifyDataSetChanged();
	}

	@Override
	public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_select_medicine, parent, false), context);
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


	protected class ModuleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ActivityMedicationContainer context;

		/**
		 * Set on every bind and read by the click handlers, so a click always acts on the item the
		 * row currently shows.
		 */
		private SearchMedicineItem mSearchMedicineItem;

		private ImageView ivMedicine;

		private TextView tvName;

		private TextView tvSpec;

		private TextView tvCompany;

		private LinearLayout llSelectItem;

		public ModuleHolder(View itemView, ActivityMedicationContainer context) {
			super(itemView);

			this.context = context;

			llSelectItem = (LinearLayout) itemView.findViewById(R.id.ll_rism_item);
			ivMedicine = (ImageView) itemView.findViewById(R.id.iv_rism_medicine);
			tvName = (TextView) itemView.findViewById(R.id.tv_rism_name);
			// setFlags replaces every paint flag with the underline flag alone, which is why
			// anti-aliasing is switched back on in the next line.
			tvName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvName.getPaint().setAntiAlias(true);

			tvSpec = (TextView) itemView.findViewById(R.id.tv_rism_spec);
			tvCompany = (TextView) itemView.findViewById(R.id.tv_rism_company);
		}

		public void fillFromItem(Object data) {

			if (data == null) {

				return;
			}

			SearchMedicineItem searchMedicineItem = (SearchMedicineItem) data;

			mSearchMedicineItem = searchMedicineItem;

			// The icon is only changed when a unit is present; a blank unit leaves whatever image
			// the view already had.
			if (!StringUtils.isBlank(searchMedicineItem.getUnit())) {

				ivMedicine.setImageResource(MedicationUtil.getResourceIDByUnit(itemView.getContext(), searchMedicineItem.getUnit()));
			}


			tvName.setText(searchMedicineItem.getName());

			// The specification is turned into a string with String.valueOf before it fills the
			// format string.
			tvSpec.setText(String.format(context.getResources().getString(R.string.medication_select_medication_spec), String.valueOf(searchMedicineItem.getSpecification())));

			tvCompany.setText(String.format(context.getResources().getString(R.string.medication_select_medication_company), searchMedicineItem.getFactory()));

			loadListener();
		}

		private void loadListener() {

			tvName.setOnClickListener(this);
			llSelectItem.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			// The name and the whole row share this listener; the view ID decides between opening
			// the detail page and starting the add form.
			if (v.getId() == R.id.tv_rism_name) {

				performName();
			} else if (v.getId() == R.id.ll_rism_item) {

				String name = tvName.getText().toString();

				// The drug ID, the name and the optional unit are written into the shared bundle,
				// and that bundle is handed on to the add-medication fragment.
				mBundle.putInt("medicine_drug_id", mSearchMedicineItem.getDrugid());
				mBundle.putString("medicine_name", name);

				// The unit and its flag are only written when the unit is non-blank, so an unused
				// unit leaves any earlier "medicine_dose_unit" keys as they were.
				if (!StringUtils.isBlank(mSearchMedicineItem.getUnit())) {

					mBundle.putString("medicine_dose_unit", mSearchMedicineItem.getUnit());
					mBundle.putBoolean("medicine_dose_unit_set", true);
				}

				context.renderFragment(FragmentAddMedication.newInstance(account, mBundle));
			}

		}

		private void performName() {

			MedicineDetailFragment medicineDetailFragment = new MedicineDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("search_key", key);
			bundle.putString("medicine_url", mSearchMedicineItem.getUrl());
			bundle.putString(FragmentSelectMedication.TAG, FragmentSelectMedication.TAG);
			// The adapter's live list is stored, not a copy of it.
			bundle.putSerializable("select_list", list);
			// The account is stored under the literal key "Account:current_account" rather than
			// passed as a parameter to a factory method.
			bundle.putSerializable("Account:current_account", account);
			medicineDetailFragment.setArguments(bundle);

			context.renderFragment(medicineDetailFragment);
		}
	}
}
