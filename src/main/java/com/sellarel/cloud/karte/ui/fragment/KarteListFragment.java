/*
 * Shows charts in a two-line ArrayAdapter over a list this fragment owns. setKartes swaps that
 * list's contents rather than the reference, so the adapter created in onCreateView sees charts
 * given before or after it exists. Each row shows the type name and creation date, then the first
 * section's value. A tap packs the chart's sections, type and id into a bundle and has the host
 * activity start AddKarteContainerActivity for a result.
 */
package com.sellarel.cloud.karte.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.ui.AddKarteContainerActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历列表：类型与日期、第一栏的内容；点一份打开它的编辑界面。
 */
public class KarteListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Indexed directly by karte.type, so type 0 reads as all and types 1 to 3 as their own record
	 * names.
	 */
	private static final int[] TYPE_NAMES = {R.string.karte_all, R.string.karte_operation_note, R.string.karte_discharge_summary,
			R.string.karte_other_note};

	private final List<Karte> kartes = new ArrayList<Karte>();
	private ArrayAdapter<Karte> adapter;

	public static KarteListFragment newInstance() {
		return new KarteListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_karte_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_karte);
		listView.setEmptyView(view.findViewById(R.id.tv_empty));
		// text1 is the field the base class fills from the item's toString, and getView below
		// overwrites it.
		adapter = new ArrayAdapter<Karte>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, kartes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Karte karte = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(getString(TYPE_NAMES[karte.type]) + "  "
						+ DateFormat.format("yyyy-MM-dd", karte.time));
				((TextView) row.findViewById(android.R.id.text2)).setText(karte.modules.isEmpty() ? "" : karte.modules.get(0).value);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 界面建好之前给出的病历在建好时显示
	 */
	public void setKartes(List<Karte> kartes) {
		this.kartes.clear();
		this.kartes.addAll(kartes);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Karte karte = kartes.get(position);
		KarteModule.KarteModuleBundle bundle = new KarteModule.KarteModuleBundle();
		bundle.modules = karte.modules;
		bundle.type = karte.type;
		bundle.karteId = karte.id;
		// 结果回到病历主页（请求码105），它重新读出列表
		getActivity().startActivityForResult(new Intent(getActivity(), AddKarteContainerActivity.class).putExtra("KarteModule_List", bundle), 105);
	}
}
