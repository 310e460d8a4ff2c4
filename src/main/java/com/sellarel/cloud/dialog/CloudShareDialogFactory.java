/*
 * Maps a share type to a page. Type 7 gives the ECG wave page directly. Types 0 to 6 ask the
 * measuring module named by args[1] for the matching page, and any other type gives null.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.electrocardiogram.share.internal.EcgWaveSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;

/**
 * 生产分享页面：args[0]为分享类型（TemporaryData的"share_type"），args[1]为测量类型（"measure_type"，如"bp"），
 * 页面由该测量模块创建。
 */
public class CloudShareDialogFactory implements IDialogFactory<CloudShareDialogPage> {

	protected CloudShareDialogFactory() {
	}

	@Override
	public CloudShareDialogPage createDetailPage(Context context, Object... args) {
		int shareType = (Integer) args[0];
		// 7：心电波形片段，没有对应的模块页面
		if (shareType == 7) {
			return new EcgWaveSinglePage(context);
		}
		// Looked up only after the type 7 check, so that case needs no args[1]. Example: share
		// type 2 with "bp" returns the bp module's recent detail page.
		CloudMeasureModule<?> module = ModuleProxy.findModule((String) args[1]);
		switch (shareType) {
		case 0:
			return module.createSingleDetailPage(context);
		case 1:
			return module.createMonthlyDetailPage(context);
		case 2:
			return module.createRecentlyDetailPage(context);
		case 3:
			return module.createDataDetailPage(context);
		case 4:
			return module.createStatPage(context);
		case 5:
			return module.createListPage(context);
		case 6:
			return module.createTablePage(context);
		default:
			return null;
		}
	}
}
