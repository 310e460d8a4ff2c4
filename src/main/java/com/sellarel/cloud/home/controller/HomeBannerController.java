/*
 * Singleton that fetches the home banner list from the server with ObtainBannerListTask and hands
 * it to a caller's callback. The instance is created lazily on first getInstance call, without
 * synchronization. The callback is only called when the result has error code 0 and the task type
 * is 4096. For any other outcome nothing is reported.
 */
package com.sellarel.cloud.home.controller;

import com.sellarel.cloud.home.task.ObtainBannerListTask;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.HomeBanner;

import java.util.List;

import org.json.JSONObject;

public class HomeBannerController {

	private HomeBannerController() {
	}

	private static HomeBannerController controller;

	public static HomeBannerController getInstance() {
		if (controller == null) {
			controller = new HomeBannerController();
		}
		return controller;
	}

	/**
	 * 获取云端首页Banner列表数据
	 */
	public void obtainBannerList(final ITaskCallback callback) {
		ObtainBannerListTask task = new ObtainBannerListTask();
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int taskType, BaseResult baseResult) {
				super.onPostExecute(taskType, baseResult);
				NetworkClientResult clientResult = (NetworkClientResult) baseResult;
				JSONObject result = clientResult.getResponseResult();
				switch (clientResult.getErrorCode()) {
				case 0:
					switch (taskType) {
					case 4096:
						List<HomeBanner> mHomeBannerList = HomeBanner.convertFromJSONObject(result);
						
						if(callback != null) {
							// baseResult is the same object whose code was just checked, so the
							// callback always receives 0 with the converted list.
							callback.onComplete(baseResult.getErrorCode(), mHomeBannerList);
						}
						break;
					default:
						break;
					}
				default:
					break;
				}

			}
		});
		task.execute();
	}
}
