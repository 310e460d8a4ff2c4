/*
 * Backs the fetal heart details screen: it reads stored records by measure UID, asks the server
 * for records near a measurement time, builds sample and sinusoid chart data, and shares a record.
 * Sharing first checks the network, then checks that the local copy has a server record ID. If
 * either check fails, it reports a code, and a missing record ID also starts a server fetch
 * instead of sharing. Only a record passing both checks has its wav queued and is handed to
 * FetalHeartShare through TemporaryData.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.fetalheart.FetalHeartResultDetailsFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.share.external.FetalHeartShare;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 胎心
 */
public class FetalHeartResultDetailsController extends AbstractController<FetalHeartCache> implements IShareOperator<FetalHeart> {

	/**
	 * Chart type codes read by getSampleChartDataSource; the sinusoid code has no case there and
	 * falls to the default, returning null.
	 */
	public static final int TYPE_SAMPLE_NORMAL = 4097;
	public static final int TYPE_SAMPLE_ANOXIA_FAST = 4098;
	public static final int TYPE_SAMPLE_ANOXIA_LOW = 4099;
	public static final int TYPE_SAMPLE_SINUSOLID = 4100;// 暂时不用
	public static final int TYPE_SAMPLE_SLEEP = 4101;

	/**
	 * Type 4098 yields the details fragment; other types go to the base controller.
	 */
	@Override
	protected Fragment createFragment(int type) {
		Fragment fragment;
		switch (type) {
			case 4098:
				fragment = new FetalHeartResultDetailsFragment();
				break;
			default:
				fragment = super.createFragment(type);
				break;
		}
		return fragment;
	}

	/**
	 * Set only by doShare, from the module centre for the attached account and the FH device; it
	 * may be null.
	 */
	protected CloudMeasureModule<?> mModule;

	public FetalHeartResultDetailsController() {
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected FetalHeartCache createCache() {
		FetalHeartCache cache = new FetalHeartCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	/**
	 * doShare treats a null result as a record not yet stored or not yet uploaded.
	 */
	public FetalHeart getMeasureFetalHeart(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}

	/**
	 * The time filter is the record's measure time as a date-time string prefixed with "-". On
	 * error code 0, the "down" array becomes a list for the current account. If parsing throws,
	 * the callback still gets code 0 but a null list. Other codes pass null, and a null callback
	 * drops the result.
	 */
	public void getNearlyRecord(Account account, FetalHeart recordHolder, ITaskCallback callback) {

		GetRecordTask task = new GetRecordTask(account.getAccessToken(),
				"fh",
				"-" + TimeUtils.getYYYYMMDDHHMMSS(recordHolder.getMeasureTime()),
				null,
				null,
				3,
				null,
				"desc ",
				null);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int requestType, BaseResult mResult) {
				super.onPostExecute(requestType, mResult);
				if (callback != null) {
					switch (mResult.getErrorCode()) {
						case 0:
							List<FetalHeart> list = null;
							JSONObject response = ((NetworkClientResult) mResult).getResponseResult();
							try {
								JSONArray downs = response.getJSONArray("down");
								list = FetalHeart.createFetalHeartList(downs, AccountProxy.getInstance().getCurrentAccount());
							} catch (Exception e) {
								e.printStackTrace();
							}
							callback.onComplete(mResult.getErrorCode(), list);
							break;
						default:
							callback.onComplete(mResult.getErrorCode(), null);
							break;
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * 根据图表资源的类型加载图表资源
	 */
	public List<Integer> getSampleChartDataSource(int samplerChartType) {
		List<Integer> source = null;
		int[] temp = null;
		switch (samplerChartType) {
			case TYPE_SAMPLE_NORMAL:
				// 普通的样本胎心图表，不带胎心异常，良好
				temp = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_normal_fetal);
				source = new ArrayList<>();
				int len = temp == null ? 0 : temp.length;
				for (int i = 0; i < len; i++) {
					int value = i * 2;
					source.add(value << 16 | temp[i]);
				}
				break;
			case TYPE_SAMPLE_ANOXIA_FAST:
				// 胎心异常的样本资料，胎心过快
				temp = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_fast_rate);
				source = new ArrayList<>();
				int len2 = temp == null ? 0 : temp.length;
				for (int i = 0; i < len2; i++) {
					int value = i * 2;
					source.add(value << 16 | temp[i]);
				}
				break;
			case TYPE_SAMPLE_ANOXIA_LOW:
				// 胎心异常的样本资料，胎心过缓
				temp = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_low_rate);
				source = new ArrayList<>();
				int len3 = temp == null ? 0 : temp.length;
				for (int i = 0; i < len3; i++) {
					int value = i * 2;
					source.add(value << 16 | temp[i]);
				}
				break;
			case TYPE_SAMPLE_SLEEP:
				// 胎心睡眠
				temp = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_sleep);
				source = new ArrayList<>();
				int len4 = temp == null ? 0 : temp.length;
				for (int i = 0; i < len4; i++) {
					int value = i * 2;
					source.add(value << 16 | temp[i]);
				}
				break;
			default:
				Log.w("shadow", "no matched chart resources about type:" + samplerChartType);
				break;
		}
		return source;
	}

	/**
	 * X values 0 to 319, one per sample, paired with createSinusolidY.
	 */
	public double[] createSinusolidX() {
		double[] x = new double[320];
		for (int i = 0; i < x.length; i++) {
			x[i] = i;
		}
		return x;
	}

	/**
	 * Each y is 125 + 5*sin((i-5)*PI/10), so values swing between 120 and 130 with a period of 20
	 * samples. For example, i = 5 gives 125, i = 10 gives 130 and i = 20 gives 120.
	 */
	public double[] createSinusolidY() {
		double[] y = new double[320];
		double PI = Math.PI;
		for (int i = 0; i < y.length; i++) {
			// 0.3141592653589793 = PI / 10
			y[i] = 125 + 5 * Math.sin((i - 5) * 0.3141592653589793);
			Log.d("matrix", "create item--->i:" + i);
			Log.d("matrix", "create item--->PI:" + PI);
			Log.d("matrix", "create item--->i:" + Math.sin((i - 5) * 0.3141592653589793));
		}
		return y;
	}

	/**
	 * The payload is keyed by FetalHeart's class name. The local copy is looked up before the
	 * network check, so when both checks fail, the offline code 18100 is reported rather than
	 * 18101.
	 */
	@Override
	public void doShare(Context context, HashMap<String, FetalHeart> payload, ITaskCallback iTaskCallback) {

		FetalHeart remote = payload.get(FetalHeart.class.getName());

		// 从本地数据库读取
		FetalHeart localFetalHeart = getMeasureFetalHeart(remote.getMeasureUID());

		// 检查网络的连接情况
		if (!NetUtil.isConnect(context)) {
			iTaskCallback.onComplete(18100, null);
			return;
		}

		// 没有上传至服务器，需要重新上传至服务器
		if (localFetalHeart == null || localFetalHeart.getRecordID() == null) {

			iTaskCallback.onComplete(18101, null);

			// The fetch runs with an empty TaskHost, so nothing reacts when it ends; this call
			// never shares, and a later doShare is needed once the record has an ID.
			mModule = CloudMeasureModuleCentreRoot.getInstance().obtain(getAccountAttached(), MCloudDevice.FH);
			if (mModule != null) {
				((AbstractUsePagingTaskCacheController) mModule.getCacheController()).getNewItemsFromServer(null, null, new TaskHost() {
				});
			}
			return;
		}

		// The wav upload is keyed by the payload record's ID and address, while the share below
		// uses the local copy.
		UploadClient.getInstance().putAttachment(MCloudDevice.FH, 4113, remote.getId(), remote.getWavAddress(), FetalHeartCache.class.getCanonicalName());

		// 已经上传至服务器
		accurateShare(context, localFetalHeart);
	}

	/**
	 * The record, share type 0 and the FH measure tag are saved to TemporaryData before the share
	 * object is built and run.
	 */
	private void accurateShare(Context context, FetalHeart localFetalHeart) {
		TemporaryData.save(FetalHeart.class.getName(), localFetalHeart);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", MCloudDevice.FH.getTag());
		FetalHeartShare fetalHeartShare = new FetalHeartShare(context);
		fetalHeartShare.doShare();
	}

}
