/*
 * Requests the daily suggestions for the day containing timemillis, sending that day as a string
 * formatted with TimeUtils.DATE_FORMAT_DATE. A JSON result is parsed into the inherited list of
 * Recommendation objects.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.mcloud.sync.BaseSyncTask;

import java.util.Date;

import org.json.JSONObject;

/**
 * 获取推荐
 * 
 */
public class ObtainRecommendsTask extends BaseSyncTask<Recommendation> {

	private String accesstoken;
	private long timemillis;

	public ObtainRecommendsTask(String accesstoken, long timemillis) {
		this.accesstoken = accesstoken;
		this.timemillis = timemillis;
	}

	@Override
	protected void parse(JSONObject result) {
		// Replaces the inherited list instead of appending to it.
		list = Recommendation.createRecommendation(result);
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().requireDailySuggest(accesstoken, TimeUtils.DATE_FORMAT_DATE.format(new Date(timemillis)));
	}
}
