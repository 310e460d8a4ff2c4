/*
 * Shows one questionnaire or pathology record in a home list row. fillView caches the "check"
 * module and the entity, and sets the ID, type name, time and an icon chosen by value type. On
 * tap, a record of type BINGLI opens the pathology detail screen. Any other record has its type's
 * check info set on the module and its detail opened with the stored ID.
 */
package com.sellarel.cloud.home.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.archive.PathologyDetalActivity;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

/**
 * 问卷、病理的ViewHolder
 */
public class CheckLIstItemViewHolder extends AbstractItemViewHolder<UseLog> {

	private ImageView ivTypeIcon;
	private TextView tvTypeName;
	private TextView tvTime;
	private TextView tvMeasureUid;
	CheckListModule module;
	/**
	 * Kept from the last fillView so onItemClick can branch on its value type. It is null until a
	 * bind with an entity, and a click then does nothing.
	 */
	CheckListFactor item;

	public CheckLIstItemViewHolder(View itemView) {
		super(itemView);
		ivTypeIcon = (ImageView) itemView.findViewById(R.id.iv_check_list_icon);
		tvTypeName = (TextView) itemView.findViewById(R.id.tv_check_list_name);
		tvTime = (TextView) itemView.findViewById(R.id.tv_measure_duration_time);
		tvMeasureUid = (TextView) itemView.findViewById(R.id.tv_measure_uid);
	}

	@Override
	public void fillView(UseLog data) {
		if (data != null && data.getEntity() != null) {
			if (module == null)
				module = (CheckListModule) ModuleProxy.findModule("check");
			item = (CheckListFactor) data.getEntity();
			tvMeasureUid.setText(item.getMeasureUID());
			tvTypeName.setText(item.getTypeName());
			ivTypeIcon.setImageResource(getTypeImgId(item.getValueType()));
			setText(tvTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
		}
	}

	/**
	 * Static and only delegates to CheckListModule, so it needs no bound record.
	 */
	public static int getTypeImgId(String valueType) {
		return CheckListModule.getCheckTypeRid(valueType);
	}

	@Override
	public void onItemClick(View v) {
		if (item != null) {
			// 跳转病例
			if (TextUtils.equals(item.getValueType(), "BINGLI")) {
				PathologyDetalActivity.callMe(v.getContext(), item, false);
				// 跳转问卷
			} else {
				String tag = tvMeasureUid.getText().toString();
				// An empty ID or a value type with no check info ends the click without
				// navigating.
				if (TextUtils.isEmpty(tag))
					return;
				CheckItemInfo checkInfo = module.getCheckInfo(item.getValueType());
				if (checkInfo == null)
					return;
				// The check info goes onto the module before toDetail is called with the "no_del"
				// argument.
				module.setCheckItemInfo(checkInfo);
				if (module != null) {
					module.toDetail(getContext(), tag, "no_del");
				} else {
					Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
				}
			}
		}
	}

}
