/*
 * Lists nine fixed urine-test kinds and highlights the selected one with inverted colours. Row 0
 * is highlighted at first. setSeclection moves the highlight and redraws the list.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

/**
 * 尿常规上传图片 - 种类adapter
 * */
public class UliKindAdapter extends BaseAdapter {

	private String[] kind = new String[] { "蛋白质", "葡萄糖", "酮体", "尿比重", "白细胞",
			"潜血", "胆红素", "尿胆原", "PH值" };

	private Context context;
	/**
	 * Index of the highlighted row. Any int is stored; a value outside 0 to 8 leaves no row
	 * highlighted.
	 */
	private int clickTemp = 0;

	/**
	 * notifyDataSetChanged runs getView again for the visible rows, so the old highlight is
	 * cleared.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
		notifyDataSetChanged();
	}

	public UliKindAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return kind.length;
	}

	@Override
	public Object getItem(int position) {
		return kind[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paretnt) {
		// A recycled row keeps its old colours, so both branches below set the background and the
		// text colour.
		if (convertView == null)
			convertView = View.inflate(context,
					R.layout.fragment_urinalysis_kind_item, null);

		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(kind[position]);
		if (clickTemp == position) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.uri_back));
			tv.setTextColor(context.getResources().getColor(R.color.uri_white));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.uri_white));
			tv.setTextColor(context.getResources().getColor(R.color.bg_black));
		}
		return convertView;
	}

}
