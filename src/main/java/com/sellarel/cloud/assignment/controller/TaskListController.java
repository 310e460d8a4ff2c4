/*
 * Fetches the current account's assignments in a background task and routes a chosen assignment to
 * the screen that handles its type. createTask builds a GetAllAssignmentTask whose host, on error
 * code 0, parses the response, writes it into the account-bound AssignmentCache and then posts the
 * cache contents on the EventBus. For any other error code it posts the cached contents without
 * updating them. The static deliveryAssignment dispatches on the assignment's type string, and
 * most branches check network availability first, showing a connection-error toast when it is
 * missing. Two helpers convert between lists and arrays, passing null through.
 */
package com.sellarel.cloud.assignment.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sellarel.cloud.assignment.TaskDetailActivity;
import com.sellarel.cloud.base.ProfileActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.task.GetAllAssignmentTask;
import com.sellarel.cloud.home.cache.AssignmentCache;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.sync.BaseSyncController;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.DoctorRemindActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskListController extends BaseSyncController<Assignment>
{

	/**
	 * Bound to the account that is current when the controller is built; every fetch result is
	 * written here and read back before posting.
	 */
	AssignmentCache cache;
	private EventBus eventBus;

	/**
	 * The bus must be supplied here because both outcomes of the fetch post their results to it.
	 */
	public TaskListController(EventBus eventBus)
	{
		this.eventBus = eventBus;
		initCache();
	}

	public EventBus getEventBus()
	{
		return eventBus;
	}

	private void initCache()
	{

		cache = new AssignmentCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Reads the current account again each time a task is built, and attaches a host that feeds
	 * the response into the cache.
	 */
	@Override
	protected BaseTask createTask()
	{
		GetAllAssignmentTask mTask = new GetAllAssignmentTask(AccountProxy.getInstance().getCurrentAccount());
		mTask.setTaskHost(new TaskHost()
		{
			@Override
			public void onPostExecute(int taskId, BaseResult result)
			{
				super.onPostExecute(taskId, result);
				// Relies on this task always completing with a NetworkClientResult; any other
				// result type fails this cast.
				NetworkClientResult clientResult = (NetworkClientResult) result;

				switch (clientResult.getErrorCode())
				{
					case 0:
						final List<Assignment> list = Assignment.parse(clientResult.getResponseResult());
						// Posting waits for the cache's completion callback, so subscribers
						// receive the records after this update rather than the previous contents.
						cache.updateRecords(list, new ITaskCallback()
						{

							@Override
							public void onComplete(int taskId, Object result)
							{

								for (Assignment a : list)
									Log.d("robert", a.getName() + ">" + a.getId());

								getEventBus().post(cache.read());
							}
						});
						break;
					default:
						System.out.println("today:get netrecords error:" + clientResult.getErrorCode());
						// Even on failure, subscribers get an event carrying whatever the cache
						// already holds, so a screen waiting for data is still answered.
						getEventBus().post(cache.read());
						break;
				}

			}
		});
		return mTask;
	}

	/**
	 * 任务执行入口
	 * 
	 */
	public static void deliveryAssignment(Context context, Assignment assignment)
	{

		// A null assignment is ignored and nothing is opened.
		if (assignment == null)
			return;

		if (TextUtils.equals(assignment.getType(), "record"))
		{
			// The subtype names the device; an unknown name logs an error and opens nothing.
			MCloudDevice mCloudDevice = MCloudDevice.createByName(assignment.getSubType());
			if (mCloudDevice == null)
			{
				Log.e("espresso", "未找到设备：" + assignment.getSubType());
				return;
			}

			CloudMeasureModule<?> mCurrentMeasureModule = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(mCloudDevice);
			// The measure-type config must be set on the module's fragment proxy before launching,
			// so the measuring screen starts in "measure" mode.
			mCurrentMeasureModule.getMeasureFragmentProxy().setConfig("key_measuretype", "measure");
			MeasureActivity.callMe(context, mCurrentMeasureModule.getMeasureFragmentProxy());

		}
		else if (TextUtils.equals(assignment.getType(), "precheck") || TextUtils.equals(assignment.getType(), "vaccine") || TextUtils.equals(assignment.getType(), "education") || TextUtils.equals(assignment.getType(), "ms"))
		{
			
			// Checkup, vaccine, education and "ms" assignments all open the same web-view detail
			// screen through PregnantProxy.
			if(NetUtil.isTaskNetAvailable(context)){
				/* 预约检查（内分泌）,疫苗提醒,健康教育,维持透析 表单任务 */
				TaskDetailActivity.callMe(context, new PregnantProxy(), assignment);
			}else{
				Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
			}

		}
		else if (TextUtils.equals(assignment.getType(), "visit"))
		{
			/* 复诊提醒 */
			DoctorRemindActivity.callMe(context, assignment.getTaskId(), AccountProxy.getInstance().getAccessTokenBundle());

		}
		else if (TextUtils.equals(assignment.getType(), "ask"))
		{

			// 校验当前网络
			if (NetUtil.isTaskNetAvailable(context))
			{

				// Assumes a current account exists, since its access token is read directly; the
				// trailing "task" marks where the profile screen was opened from.
				ProfileActivity.callMe(context, AccountProxy.getInstance().getCurrentAccount().getAccessToken(), assignment.getSubType(), assignment.getName(), assignment.getTaskId(), "task");

			}
			else
			{
				Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
			}
		}
		else if (TextUtils.equals(assignment.getType(), "medicine"))
		{
			// Only the subtype "dose" opens the dose check-in flow ("task_dose"); any other
			// subtype, including null, opens medication setup ("task_dispensing").
			if (TextUtils.equals(assignment.getSubType(), "dose"))
			{
				// 校验当前网络
				if (NetUtil.isTaskNetAvailable(context))
				{
					// 服药打卡
					Intent intent = new Intent();
					intent.setClass(context, ActivityMedicationContainer.class);
					intent.putExtra("from", "task_dose");
					intent.putExtra("taskId", assignment.getTaskId());
					// The access-token bundle is merged into the extras so the medication screen
					// can act for the current account.
					intent.putExtras(AccountProxy.getInstance().getAccessTokenBundle());
					context.startActivity(intent);
				}
				else
				{
					Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
				}

			}
			else
			{
				// 校验当前网络
				if (NetUtil.isTaskNetAvailable(context))
				{
					// 用药设置
					Intent intent = new Intent();
					intent.setClass(context, ActivityMedicationContainer.class);
					intent.putExtra("from", "task_dispensing");
					intent.putExtra("taskId", assignment.getTaskId());
					intent.putExtras(AccountProxy.getInstance().getAccessTokenBundle());
					context.startActivity(intent);
				}
				else
				{
					Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (TextUtils.equals(assignment.getType(), "pregend"))
		{
			// 校验当前网络
			if (NetUtil.isTaskNetAvailable(context))
			{
				// 孕产期结束
				ToastUtils.show(context, "todo 孕产期结束", Toast.LENGTH_SHORT);
			}
			else
			{
				Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
			}
		}
		else if (TextUtils.equals(assignment.getType(), "webview"))
		{
			// web页面任务
			if (NetUtil.isTaskNetAvailable(context))
			{
				// Web-page tasks reuse the same detail screen and provider as the form types.
				TaskDetailActivity.callMe(context, new PregnantProxy(), assignment);
			}
			else
			{
				Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
			}

		}
		else if (TextUtils.equals(assignment.getType(), "open"))
		{
			// 通过系统浏览器打开网页
			if (NetUtil.isTaskNetAvailable(context))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A null or empty task URL falls back to a fixed default address.
				intent.setData(Uri.parse(TextUtils.isEmpty(assignment.getUrl()) ? "http://www.vendor.example" : assignment.getUrl()));

				// If no installed app can handle the view intent, the stack trace is printed and
				// nothing is shown to the user.
				try
				{
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(context, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns null for null input; otherwise copies in list order, so an empty list yields a
	 * zero-length array.
	 */
	public Assignment[] convertList2Array(List<Assignment> list)
	{
		Assignment[] array;
		if (list == null)
		{
			array = null;
		}
		else
		{
			array = new Assignment[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				array[i] = list.get(i);
			}
		}

		return array;
	}

	/**
	 * Returns null for null input; otherwise returns a new modifiable ArrayList in array order, so
	 * adding or removing items later leaves the array unchanged.
	 */
	public List<Assignment> convertArray2List(Assignment[] array)
	{
		List<Assignment> list;
		if (array == null)
		{
			list = null;
		}
		else
		{
			list = new ArrayList<Assignment>();
			Collections.addAll(list, array);
		}
		return list;
	}
}
