/*
 * A singleton front for the medication server calls: adding, listing, fetching, searching,
 * deleting, stopping and updating a user's medicines. Each method builds a task with the access
 * token and attaches a TaskHost whose onPostExecute turns the NetworkClientResult's JSON into
 * beans. It then sets a progress dialog built from the context where one is given and executes the
 * task. Results reach the caller through the ITaskCallback, and obtainMedicine also posts an
 * ObtainMedicationEvent on the EventBus. Apart from adding, the methods report back only on error
 * code 0.
 */
package com.sellarel.medication.controllers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicineItem;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.R;
import com.sellarel.medication.events.ObtainMedicationEvent;
import com.sellarel.medication.tasks.AddMedicineTask;
import com.sellarel.medication.tasks.DelMedicineTask;
import com.sellarel.medication.tasks.GetMedicineListTask;
import com.sellarel.medication.tasks.MedicineHandleTask;
import com.sellarel.medication.tasks.SearchMedicineTask;
import com.sellarel.medication.tasks.StopMedicineTask;
import com.sellarel.widget.CustomDialogProgressWithImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class MedicationController {

	private static MedicationController instance;

	/**
	 * Created lazily on first use and reused afterwards; the class keeps no other state, so each
	 * call depends only on its arguments.
	 */
	public static MedicationController getInstance() {
		if (instance == null) {
			instance = new MedicationController();
		}
		return instance;
	}

	/**
	 * 新增药品信息
	 * 
	 * @param context
	 * @param accessToken
	 * @param medication
	 *            新增药品信息
	 * @param callback
	 * @return true
	 */
	@SuppressLint("NewApi")
	public synchronized boolean doAddItemsFromServer(Context context, String accessToken, final Medication medication,
			final ITaskCallback callback) {
		// The synchronized modifier covers only building and starting the task; the server's reply
		// is handled later in onPostExecute, outside that lock.
		AddMedicineTask task = new AddMedicineTask(accessToken, medication);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				try {
					switch (msg.getErrorCode()) {
					case 0:
						NetworkClientResult result = (NetworkClientResult) msg;
						JSONObject jResult = result.getResponseResult();
						// The new id comes from the "up" object. When that key is missing or JSON
						// null, the medication keeps whatever id it had and still reaches the
						// callback as a success.
						if (jResult.has("up") && !jResult.isNull("up")) {
							JSONObject jData = jResult.getJSONObject("up");
							// This changes the caller's own Medication, the same object that is
							// handed back through the callback.
							medication.setMedicineID(jData.getInt("id"));
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; control falls through to the callback
					// below, which still reports code 0 with the medication.
					e.printStackTrace();
				}
				// This runs for every error code, failures included, so callers must check the
				// code: a failure hands over the server's message instead of the medication.
				if (callback != null) {
					callback.onComplete(msg.getErrorCode(), msg.getErrorCode() == 0 ? medication : msg.getErrorMessage());
				}

			}
		});
		// With a null context the task simply runs without a progress dialog.
		if (context != null) {
			task.setProgress(new CustomDialogProgressWithImage(context, context.getString(R.string.medication_adding_text),
					context.getResources().getDrawable(R.drawable.set_ic_load)));
		}
		task.execute();
		// Returns true once the task is started, before any reply, so the value says nothing about
		// the outcome.
		return true;
	}

	/**
	 * 服药列表管理
	 * 
	 * @param context
	 * @param accessToken
	 * @param isHistory
	 * @param callback
	 */
	public void obtainMedicineList(Context context, String accessToken, final String isHistory,
			final ITaskCallback callback) {
		// 获取服药列表
		GetMedicineListTask medicineListTask = new GetMedicineListTask(new CustomDialogProgress(context,
				context.getString(R.string.searing_list_text)), accessToken, isHistory);
		medicineListTask.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					NetworkClientResult result = (NetworkClientResult) msg;
					JSONObject jResult = result.getResponseResult();
					try {
						// History mode is chosen by a case-insensitive "Y", so "y" counts too.
						// Null or any other value takes the current-list branch, which expects a
						// "root" array of medicine items. History replies become a list of lists
						// of Medication.
						if (isHistory != null && isHistory.equalsIgnoreCase("Y")) {
							ArrayList<ArrayList<Medication>> listData = Medication
									.convertMedicationHistoryJSONObject(jResult);
							// The callback must be non-null here, because both branches call it
							// without a check.
							callback.onComplete(msg.getErrorCode(), listData);
						} else {
							JSONArray jMedicineList = jResult.getJSONArray("root");
							ArrayList<MedicineItem> medicineItems = MedicineItem.convertJsonArray(jMedicineList);
							callback.onComplete(msg.getErrorCode(), medicineItems);
						}

					} catch (JSONException e1) {
						// A parse failure is only logged, and the callback is not called at all.
						e1.printStackTrace();
					}
					break;
				}
			}
		});
		// The context must be non-null in this method, because both this dialog and the
		// constructor's CustomDialogProgress are built from it without a check.
		medicineListTask.setProgress(new CustomDialogProgressWithImage(context, context
				.getString(R.string.medication_loading_text), context.getResources().getDrawable(
				R.drawable.set_ic_load)));
		medicineListTask.execute();
	}

	/**
	 * 获取药品详细信息
	 * 
	 * @param context
	 * @param accessToken
	 * @param medicineID
	 *            药品ID
	 * @param isHistory
	 *            Y(历史)/N (在用)
	 * @param callback
	 */
	public void obtainMedicine(Context context, String accessToken, String medicineID, String isHistory,
			final ITaskCallback callback) {
		// The three-argument constructor takes a medicine id, and the reply is read as one
		// Medication object rather than a list.
		GetMedicineListTask getMedicineListTask = new GetMedicineListTask(accessToken, medicineID, isHistory);
		getMedicineListTask.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					NetworkClientResult result = (NetworkClientResult) msg;
					JSONObject jResult = result.getResponseResult();
					Medication medication = Medication.parse(jResult, new Medication());
					// The event is posted before the callback runs, and both receive the same
					// Medication instance.
					EventBus.getDefault().post(new ObtainMedicationEvent(medication));
					if (callback != null) {
						callback.onComplete(result.getErrorCode(), medication);
					}
					break;
				}
			}
		});
		if (context != null) {
			getMedicineListTask.setProgress(new CustomDialogProgressWithImage(context, context
					.getString(R.string.medication_loading_text), context.getResources().getDrawable(
					R.drawable.set_ic_load)));
		}
		getMedicineListTask.execute();

	}

	/**
	 * 联网搜索药品名称
	 * 
	 * @param context
	 * @param accessToken
	 * @param keyword
	 * @param callback
	 */
	public void searchMedicinesFromServer(Context context, String accessToken, String keyword, final ITaskCallback callback) {
		SearchMedicineTask task = new SearchMedicineTask(accessToken, keyword);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					NetworkClientResult result = (NetworkClientResult) msg;
					JSONObject jResult = result.getResponseResult();
					// The whole reply object goes to the converter, which picks out the matching
					// items itself.
					List<SearchMedicineItem> listData = SearchMedicineItem.convertSearchResJSONObject(jResult);
					if (callback != null) {
						callback.onComplete(result.getErrorCode(), listData);
					}
					break;
				default:
					break;
				}
			}
		});
		if (context != null) {
			task.setProgress(new CustomDialogProgressWithImage(context, context
					.getString(R.string.medication_searching_text), context.getResources().getDrawable(
					R.drawable.set_ic_load)));
		}
		task.execute();
	}

	/**
	 * 删除服药信息
	 * 
	 * @param context
	 * @param accessToken
	 * @param medicineID
	 * @param callback
	 */
	public void delMedicineFromServer(Context context, String accessToken, String medicineID,
			final ITaskCallback callback) {
		DelMedicineTask task = new DelMedicineTask(accessToken, medicineID);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					if (callback != null) {
						// A successful deletion carries no payload; the callback gets code 0 and
						// null.
						callback.onComplete(msg.getErrorCode(), null);
					}
					break;
				}
			}
		});
		if (context != null) {
			task.setProgress(new CustomDialogProgressWithImage(context, context
					.getString(R.string.medication_deleting_text), context.getResources().getDrawable(
					R.drawable.set_ic_load)));
		}
		task.execute();
	}

	/**
	 * 停止服用药品
	 * 
	 * @param context
	 * @param accessToken
	 * @param medicineID
	 * @param stop_time
	 * @param callback
	 */
	public void stopMedicineFromServer(Context context, String accessToken, String medicineID, String stop_time,
			final ITaskCallback callback) {
		StopMedicineTask task = new StopMedicineTask(accessToken, medicineID, stop_time);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					if (callback != null) {
						// Stopping reports the same way, and stop_time is passed to the task as
						// given, with no check here.
						callback.onComplete(msg.getErrorCode(), null);
					}
					break;
				}
			}
		});
		if (context != null) {
			task.setProgress(new CustomDialogProgressWithImage(context, context
					.getString(R.string.medication_stopping_text), context.getResources().getDrawable(
					R.drawable.set_ic_load)));
		}
		task.execute();
	}

	/**
	 * 更新药品信息
	 * 
	 * @param context
	 * @param accessToken
	 * @param medicineId
	 *            id
	 * @param medicineName
	 * @param frequency
	 *            频率
	 * @param doseEach
	 *            计量
	 * @param unit
	 *            单位
	 * @param everyday
	 *            每天/24小时30内服
	 * @param interval_everydays
	 *            天数
	 * @param start_date
	 *            开始时间
	 * @param stop_date
	 *            结束时间/long_term
	 * @param valid_flag
	 *            有效标记
	 * @param callback
	 */
	public void updateMedicine(Context context, String accessToken, final int medicineId, final String medicineName,
			final int frequency, final String doseEach, final String unit, final boolean everyday,
			final int interval_everydays, final String start_date, final String stop_date, final boolean valid_flag,
			final ITaskCallback callback) {
		// Each edited field is passed to the task separately instead of as a Medication, and
		// nothing here checks frequency, dates or interval.
		MedicineHandleTask task = new MedicineHandleTask(accessToken, medicineId, medicineName,
				frequency, doseEach, unit, everyday, interval_everydays, start_date, stop_date, valid_flag);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				switch (msg.getErrorCode()) {
				case 0:
					NetworkClientResult result = (NetworkClientResult) msg;
					if (callback != null) {
						// The raw response JSON is passed on unparsed, leaving the caller to read
						// what it needs.
						callback.onComplete(result.getErrorCode(), result.getResponseResult());
					}
					break;
				}
			}
		});
		if (context != null) {
			task.setProgress(new CustomDialogProgressWithImage(context, context
					.getString(R.string.medication_updating_text), context.getResources().getDrawable(
					R.drawable.set_ic_load)));
		}
		task.execute();
	}

}
