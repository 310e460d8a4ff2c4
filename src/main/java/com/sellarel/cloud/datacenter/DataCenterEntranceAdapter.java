/*
 * Supplies a ListView with one row per CloudMeasureModule. setContent swaps the backing list and
 * asks the list to redraw. getView inflates a row only when no recycled view is given, keeps a
 * ModuleHolder in the row's tag, and refills it on every call. The holder shows the module's name
 * and drawable, and shows a hint only for modules that are not public.
 */
package com.sellarel.cloud.datacenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块列表UI适配器
 * 
 *
 */
public class DataCenterEntranceAdapter extends BaseAdapter{
	
	private Context context;

	/**
	 * After a non-null setContent this is the caller's own list reference rather than a copy, so
	 * later changes to that list appear on the next redraw.
	 */
	private List<CloudMeasureModule<?>> moduleList;

	public DataCenterEntranceAdapter(Context context) {
		super();
		this.moduleList = new ArrayList<CloudMeasureModule<?>>();
		this.context = context;
	}

	public void setContent(List<CloudMeasureModule<?>> list) {
		// A null list empties the held list instead of storing null, so getCount and getItem never
		// dereference null.
		if (list == null) {
			this.moduleList.clear();
		} else {
			this.moduleList = list;
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across content changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflateView(0, position);
		}
		fillView(convertView, getItem(position));
		return convertView;
	}
	
	private View inflateView(int viewType, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A null parent means the layout params of the row's root are not resolved against the
		// ListView.
		View contentView = inflater.inflate(R.layout.list_item_records_page, null);
		// fillView reads this tag back, so every row must come from this method.
		contentView.setTag(new ModuleHolder(contentView));
		return contentView;
	}

	public void fillView(View view, Object item) {
		if (view != null) {
			ModuleHolder moduleHolder = (ModuleHolder) view.getTag();
			moduleHolder.fillFromItem(item);
		}
	}
	
	protected class ModuleHolder extends BaseViewHolder {

		private ImageView ivModule;
		private TextView tvModuleName,tvUndocumentedHint;

		public ModuleHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void init(View itemView) {
			ivModule = (ImageView) itemView.findViewById(R.id.iv_module);
			tvModuleName = (TextView) itemView.findViewById(R.id.tv_module_name);
			tvUndocumentedHint=(TextView) itemView.findViewById(R.id.tv_undocumented);
		}

		@SuppressLint("NewApi")
		@Override
		public void fillFromItem(Object item) {
			super.fillFromItem(item);
			if (item != null) {
				CloudMeasureModule<?> cloudMeasureModule = (CloudMeasureModule<?>) item;
				tvModuleName.setText(cloudMeasureModule.getName()); 
				
				// Levels above 16 take the setBackground branch and older ones the
				// setBackgroundDrawable branch; the lint suppression relies on this guard.
				if(android.os.Build.VERSION.SDK_INT>16){
				  ivModule.setBackground(cloudMeasureModule.getDisplayDrawable());
				}else{
					ivModule.setBackgroundDrawable(cloudMeasureModule.getDisplayDrawable());
				}
				
				// For example, a module whose isPublic is false leaves the hint VISIBLE, while a
				// public one collapses it to GONE.
				tvUndocumentedHint.setVisibility(cloudMeasureModule.isPublic()?View.GONE:View.VISIBLE);
			}
		}
	}

}
