/*
 * Builds one editable row per chart section from the serialized bundle in its arguments, and on
 * save turns the rows back into a Karte for KartePresenter. A new chart starts with empty values
 * for the section names in the string array for its type, while an existing chart arrives with its
 * sections filled. The rows in llModules are added in the same order as bundle.modules, and the
 * save loop relies on that order to pair each name with its typed value. After saving, the
 * activity finishes with RESULT_OK and the chart type in the result intent.
 */
package com.sellarel.cloud.karte.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.presenter.KartePresenter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;

/**
 * 新建一份病历：按类型列出栏目，保存后把类型交回病历主页。
 */
public class AddKarteFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Indexed by chart type 1 to 3; the 0 in slot 0 only keeps the indexes aligned with the type
	 * numbers.
	 */
	private static final int[] MODULE_NAMES = {0, R.array.karte_modules_operation, R.array.karte_modules_discharge, R.array.karte_modules_other};

	private KarteModule.KarteModuleBundle bundle;
	private LinearLayout llModules;

	public static AddKarteFragment newInstance(int type) {
		KarteModule.KarteModuleBundle bundle = new KarteModule.KarteModuleBundle();
		bundle.type = type;
		bundle.modules = new ArrayList<KarteModule>();
		return with(new AddKarteFragment(), bundle);
	}

	/**
	 * Shared with EditKarteFragment so both read the same "bundle" argument; the generic return
	 * keeps the subclass type for the caller.
	 */
	static <F extends AddKarteFragment> F with(F fragment, KarteModule.KarteModuleBundle bundle) {
		Bundle args = new Bundle();
		args.putSerializable("bundle", bundle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_karte, container, false);
		bundle = (KarteModule.KarteModuleBundle) getArguments().getSerializable("bundle");
		if (bundle.modules.isEmpty()) {
			for (String name : getResources().getStringArray(MODULE_NAMES[bundle.type])) {
				bundle.modules.add(new KarteModule(name, ""));
			}
		}
		llModules = (LinearLayout) view.findViewById(R.id.ll_modules);
		for (KarteModule module : bundle.modules) {
			View row = inflater.inflate(R.layout.item_karte_module, llModules, false);
			((TextView) row.findViewById(R.id.tv_module_name)).setText(module.name);
			((EditText) row.findViewById(R.id.et_module_value)).setText(module.value);
			llModules.addView(row);
		}
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Karte karte = new Karte();
		karte.id = bundle.karteId;
		karte.type = bundle.type;
		karte.modules = new ArrayList<KarteModule>();
		for (int i = 0; i < bundle.modules.size(); i++) {
			// Child i is the row inflated for bundle.modules.get(i) above; values are trimmed, so
			// input of only spaces is saved as empty.
			String value = ((EditText) llModules.getChildAt(i).findViewById(R.id.et_module_value)).getText().toString().trim();
			karte.modules.add(new KarteModule(bundle.modules.get(i).name, value));
		}
		new KartePresenter().saveKarte(getContext(), karte);
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("type", bundle.type));
		getActivity().finish();
	}
}
