/*
 * Keeps the current account's labels in a local cache and refreshes them from the server.
 * checkLabelsVersion fetches the server's tag version and compares it with the stored one. When
 * they differ, it calls updateLabels, which downloads the labels, parses them and passes them to
 * the cache's updateRecords. The new version is saved only after that completes. getTag serves
 * labels of one type from the cache and downloads them only when the cache holds none.
 */
package com.sellarel.cloud.base.label;

import android.os.AsyncTask;

import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.ObtainLabelsTask;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.network.NetworkClient;

import org.json.JSONObject;

import java.util.List;

public class LabelingController
{

	/**
	 * The cache is created in the constructor and bound to the account that is current at that
	 * moment. A later account switch does not rebind it.
	 */
	private LabelingCache cache;
	private Account mAccount;

	public LabelingCache getCache()
	{
		return cache;
	}

	/**
	 * Reads synchronously from the database on the calling thread. It returns null if the cache is
	 * invalid or the query fails.
	 */
	public List<Labeling> obtainLabels(String type)
	{
		return getCache().read(type);
	}

	/**
	 * 更新标签
	 * 
	 * @param userAuthToken
	 * @param callback
	 */
	public void updateLabels(String userAuthToken, final ITaskCallback callback)
	{

		// The task is given only the token; its second argument is null. The result arrives
		// through the TaskHost set below.
		ObtainLabelsTask task = new ObtainLabelsTask(userAuthToken, null);
		task.setTaskHost(new TaskHost()
		{
			@Override
			public void onPostExecute(int taskType, BaseResult result)
			{
				super.onPostExecute(taskType, result);

				NetworkClientResult clientResult = (NetworkClientResult) result;

				// Only error code 0 leads to parsing and storing. On any other code, updateRecords
				// is never reached and the callback is never invoked.
				if (clientResult.getErrorCode() == 0)
				{
					List<Labeling> list = Labeling.create(clientResult.getResponseResult());

					getCache().updateRecords(list, callback);

				}
			}
		});
		task.execute();
	}

	/**
	 * 标签是否更新检查
	 * 
	 */
	public void checkLabelsVersion()
	{

		// The version request runs in doInBackground, and the comparison runs in onPostExecute on
		// the main thread.
		new AsyncTask<Void, Integer, BaseResult>()
		{
			@Override
			protected BaseResult doInBackground(Void... voids)
			{
				return NetworkClient.getInstance().getVersion();
			}

			@Override
			protected void onPostExecute(BaseResult result)
			{
				super.onPostExecute(result);
				if (result != null && result.getErrorCode() == 0)
				{
					NetworkClientResult nr = (NetworkClientResult) result;
					JSONObject json = nr.getResponseResult();

					try
					{
						String oldVer = AccountPreference.getInstance().getTagVersion();
						Log.d(getClass().getSimpleName(), "old:" + oldVer + ",new:" + json.getString("tagversion"));
						// Versions are compared ignoring case. For example, a stored "V3" and a
						// server "v3" count as equal and no download starts. A missing tagversion
						// key or a null stored version throws, and the exception is caught below.
						if (!oldVer.equalsIgnoreCase(json.getString("tagversion")))
						{
							// The new version is saved only once the labels have been stored, so a
							// failed download is tried again on the next check.
							final String newVer = json.getString("tagversion");
							Log.d(getClass().getSimpleName(), "本次需要更新标签");
							updateLabels(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), new ITaskCallback()
							{
								@Override
								public void onComplete(int taskType, Object result)
								{
									AccountPreference.getInstance().saveTagVersion(newVer);
								}
							});

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}.execute();

	}

	/**
	 * Binds the new cache to the account that AccountProxy reports as current when the controller
	 * is built.
	 */
	public LabelingController()
	{
		cache = new LabelingCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * If the cache already holds labels of this type, the callback runs immediately on the calling
	 * thread.
	 */
	public void getTag(final String type, final ITaskCallback callback)
	{
		List<Labeling> labels = getCache().read(type);
		if (labels == null || labels.isEmpty())
		{
			// When the cache is empty, the labels are downloaded and the cache is read again once
			// the write completes. The callback fires only if that second read finds labels, so an
			// empty or failed download never reaches the caller.
			updateLabels(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), new ITaskCallback()
			{
				@Override
				public void onComplete(int taskType, Object result)
				{
					List<Labeling> labels = getCache().read(type);
					if (labels != null && !labels.isEmpty())
					{
						callback.onComplete(0, labels);
					}
				}
			});
		}
		else
		{
			callback.onComplete(0, labels);
		}
	}

}
