/*
 * A screen of click handlers, each public method taking a View, that exercises other parts of the
 * app by hand. Some toggle global flags on Log and Config. Others start activities, or build fake
 * blood-oxygen series on worker threads and store them through BloodOxygenLongCache. Others dump
 * cache data to external storage, or upload a test file and print the upload events that EventBus
 * delivers back. The TextView tv_show is the shared output area that the event, push and location
 * handlers append to. EventBus registration runs from onStart to onDestroy, so upload events reach
 * onEventMainThread only inside that window.
 */
package com.sellarel.cloud.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.defender.DefenderServiceManager;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkParams;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.upload.EventUpload;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev);
		TextView tv_person = (TextView) findViewById(R.id.tv_person);
		// Reads the account from AccountProxy at creation only, so switching accounts later does
		// not refresh this label until the activity is recreated.
		Account current = AccountProxy.getInstance().getCurrentAccount();
		StringBuilder sb = new StringBuilder();
		sb.append("当前账户信息：");
		// With no current account a prompt is appended instead of the id and the two password
		// getters' values.
		if (current == null) {
			sb.append("none,检查当前账户");
		} else {
			sb.append("id:" + current.getId() + ",pw" + current.getPassword() + ",pw" + current.getDeprecateUncodePw());
		}
		tv_person.setText(sb.toString());
	}

	public void pay(View v) {
		Intent payIntent = new Intent(this, PayActivity.class);
		startActivity(payIntent);
	}

	public void devStore(View v) {
		// A fresh cache instance is used, and its prepareUpgradeData list is written to a file by
		// storeUpgradeData on a background thread.
		BloodOxygenCache cache = new BloodOxygenCache();
		storeUpgradeData(cache.prepareUpgradeData());
	}

	public void dev6(View v) {
		// Flips a static flag, so the change applies process-wide and lasts until it is toggled
		// again or the process restarts.
		Log.isDevMode = !Log.isDevMode;
		Snackbar.make(v, String.format("当前%s模式", Log.isDevMode ? "日志显示" : "不显示日志"), Snackbar.LENGTH_SHORT).show();
	}

	public void dev1(View v) {
		Config.isDeveloperMode = !Config.isDeveloperMode;
		Snackbar.make(v, String.format("当前%s模式", Config.isDeveloperMode ? "是开发" : "不是开发者"), Snackbar.LENGTH_SHORT).show();
	}

	public void devJpush(View v) {
		// Appends rather than replaces, so repeated taps add more lines to tv_show.
		TextView tv_sb = (TextView) findViewById(R.id.tv_show);
		String registerID = DefenderServiceManager.getInstance().getRegisterID();
		boolean isJpushStopped = DefenderServiceManager.getInstance().isJpushStopped();
		tv_sb.append("\nregisterId:" + registerID);
		tv_sb.append("\nisJpushStoped:" + isJpushStopped);
	}

	/**
	 * Builds 6 hours of one-per-second samples (6 * 3600 = 21600), stores them as one
	 * BloodOxygenLong record and logs each step's nanoTime cost. Network and database work stays
	 * off the UI thread this way.
	 */
	public void dev2(final View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.nanoTime();
				List<Integer> mOXYs = new ArrayList<>();
				List<Integer> mRATEs = new ArrayList<>();
				// 生成模拟的血氧和心率数据
				for (int i = 0; i < 6 * 3600; i++) {
					// Oxygen cycles 77..96 every 20 samples and rate cycles 50..109 every 60.
					// 21600 holds 1080 and 360 whole cycles, so if the byte conversion round-trips
					// the values, the means are 86.5 and 79.5, which the int casts below truncate
					// to 86 and 79.
					mOXYs.add(i % 20 + 77);
					mRATEs.add(i % 60 + 50);
				}
				Log.d("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - startTime));

				BloodOxygenLongCache module = new BloodOxygenLongCache();
				module.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

				long _start_ = System.nanoTime();
				byte[] oxygenarr = BaseMeasureDataUtil.convertOXYLList2ByteArr(mOXYs);
				Log.d("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				byte[] ratearr = BaseMeasureDataUtil.convertRATELList2ByteArr(mRATEs);
				Log.d("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				// The record comes back from addNewMeasureData. The averages are then computed
				// from the lists the item exposes, not from mOXYs and mRATEs.
				BloodOxygenLong item = module.addNewMeasureData(oxygenarr, ratearr);
				Log.d("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int oxyAvg = (int) BaseMeasureDataUtil.getAverage(item.getOxygenLongList());
				Log.d("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int rateAvg = (int) BaseMeasureDataUtil.getAverage(item.getRateLongList());
				Log.d("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				item.setOxygenAverage(oxyAvg);
				item.setPeriod(2);
				item.setRateAverage(rateAvg);
				item.setActionFlag(1001);
				// The fields set above are only persisted by the flush that follows, so it must
				// stay after invalidate.
				item.invalidate();

				module.flush(item);
				Snackbar.make(v, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
			}
		}).start();
	}

	public void dev3(final View v) {
		// Takes the cache controller of the current OXYL module and casts it. A controller of
		// another type would throw ClassCastException here on the UI thread.
		AbstractUsePagingTaskCacheController cache = (AbstractUsePagingTaskCacheController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.OXYL).getCacheController();
		cache.getNewItemsFromServer(null, null, new TaskHost() {
			@Override
			public void onPostExecute(int taskHostId, BaseResult result) {
				super.onPostExecute(taskHostId, result);
				// Shows the task's error code and message whatever the outcome, so a successful
				// fetch also displays its code.
				Snackbar.make(v, ">>>" + result.getErrorCode() + "," + result.getErrorMessage(), Snackbar.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same pipeline as dev2 but with 3600 samples, one hour. That is 180 oxygen and 60 rate
	 * cycles, so the truncated means are again 86 and 79.
	 */
	public void dev4(final View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.nanoTime();
				List<Integer> mOXYs = new ArrayList<>();
				List<Integer> mRATEs = new ArrayList<>();
				// 生成模拟的血氧和心率数据
				for (int i = 0; i < 3600; i++) {
					mOXYs.add(i % 20 + 77);
					mRATEs.add(i % 60 + 50);
				}
				Log.d("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - startTime));

				BloodOxygenLongCache module = new BloodOxygenLongCache();
				module.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

				long _start_ = System.nanoTime();
				byte[] oxygenarr = BaseMeasureDataUtil.convertOXYLList2ByteArr(mOXYs);
				Log.d("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				byte[] ratearr = BaseMeasureDataUtil.convertRATELList2ByteArr(mRATEs);
				Log.d("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				BloodOxygenLong item = module.addNewMeasureData(oxygenarr, ratearr);
				Log.d("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int oxyAvg = (int) BaseMeasureDataUtil.getAverage(item.getOxygenLongList());
				Log.d("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int rateAvg = (int) BaseMeasureDataUtil.getAverage(item.getRateLongList());
				Log.d("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				item.setOxygenAverage(oxyAvg);
				item.setPeriod(2);
				item.setRateAverage(rateAvg);
				item.setActionFlag(1001);
				item.invalidate();

				module.flush(item);
				Snackbar.make(v, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
			}
		}).start();
	}

	/**
	 * Same pipeline with 600 samples, ten minutes. That is 30 oxygen and 10 rate cycles, so the
	 * means stay 86.5 and 79.5 before truncation.
	 */
	public void dev5(final View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.nanoTime();
				List<Integer> mOXYs = new ArrayList<>();
				List<Integer> mRATEs = new ArrayList<>();
				// 生成模拟的血氧和心率数据
				for (int i = 0; i < 600; i++) {
					mOXYs.add(i % 20 + 77);
					mRATEs.add(i % 60 + 50);
				}
				Log.d("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - startTime));

				BloodOxygenLongCache module = new BloodOxygenLongCache();
				module.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

				long _start_ = System.nanoTime();
				byte[] oxygenarr = BaseMeasureDataUtil.convertOXYLList2ByteArr(mOXYs);
				Log.d("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				byte[] ratearr = BaseMeasureDataUtil.convertRATELList2ByteArr(mRATEs);
				Log.d("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				BloodOxygenLong item = module.addNewMeasureData(oxygenarr, ratearr);
				Log.d("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int oxyAvg = (int) BaseMeasureDataUtil.getAverage(item.getOxygenLongList());
				Log.d("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				_start_ = System.nanoTime();
				int rateAvg = (int) BaseMeasureDataUtil.getAverage(item.getRateLongList());
				Log.d("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - _start_));

				item.setOxygenAverage(oxyAvg);
				item.setPeriod(2);
				item.setRateAverage(rateAvg);
				item.setActionFlag(1001);
				item.invalidate();

				module.flush(item);
				Snackbar.make(v, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
			}
		}).start();
	}

	/**
	 * Formats each BloodOxygen with its id, measure UID and, when present, its contact person,
	 * separated by blank lines. A null or empty list yields "res:no data".
	 */
	private static void storeUpgradeData(final List<BloodOxygen> mBufferList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer("res:");
				if (mBufferList != null && mBufferList.size() != 0) {

					for (int i = 0; i < mBufferList.size(); i++) {
						BloodOxygen temp = mBufferList.get(i);
						ContactPerson person = temp.getBelongContactPerson();
						sb.append("item>>> id:" + temp.getId() + ",measureID:" + temp.getMeasureUID());
						if (person != null) {
							sb.append("item contact>>> id:" + person.getId() + "," + person.getContactPersonID() + ",name:" + person.getDisplayName());
						}
						sb.append("\n\n");
					}

				} else {
					sb.append("no data");
				}

				// The directory is created if missing. FileOutputStream without append truncates
				// tmp.txt, so each run replaces the previous dump.
				String profileDir = Environment.getExternalStorageDirectory() + "/" + "aProfile";
				try {
					File file = new File(profileDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(profileDir + "/" + "tmp.txt"));
					String domain = sb.toString();
					// getBytes uses the platform default charset, which matters for the
					// Chinese-free but name-bearing contact text.
					mBufferedOutputStream.write(domain.getBytes());
					mBufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void devTransfer(View v) {

		// Fetches the old contact rows through reflection and only logs how many came back, with
		// null counted as 0.
		List<?> mBufferList = reflectPrepareUpgradeData(ContactPerson.class);

		try {
			Log.d("trigger", "onUpgrade--->执行数据迁移：" + (mBufferList == null ? 0 : mBufferList.size()) + "条");
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.d("trigger", String.valueOf(e.getMessage()));
		}

	}

	/**
	 * Looks up prepareUpgradeData declared on ContactCache and invokes it with a null receiver,
	 * which works only for a static method. The which argument only supplies the name used in the
	 * log.
	 */
	private List<?> reflectPrepareUpgradeData(Class<?> which) {
		List<?> mList = null;
		Method method;
		try {
			method = ContactCache.class.getDeclaredMethod("prepareUpgradeData");
			mList = (List<?>) method.invoke(null);
			// 查询旧表数据总数
			android.util.Log.d("trigger", which.getSimpleName() + "查询旧表的数据" + (mList == null ? 0 : mList.size()));

		} catch (Exception e) {
			// Any failure, such as a missing method, a non-static method or an exception thrown
			// inside it, is logged as a warning and leaves the result null.
			android.util.Log.w("trigger", String.valueOf(e.getMessage()));
		}
		android.util.Log.e("trigger", "=======reflectPrepareUpgradeData end==========");
		return mList;
	}

	public void devApi(View v) {
		Config.isTestApi = !Config.isTestApi;
		// Switches Config.isTestApi between the two API targets named in the message. Like the
		// other toggles it is global and not persisted here.
		Snackbar.make(v, String.format("当前api处于%s模式", Config.isTestApi ? "本地" : "心云"), Snackbar.LENGTH_SHORT).show();
	}

	public void devUpload(View view) {
		try {
			// Does nothing when external storage is not mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String external = Environment.getExternalStorageDirectory().getPath();
				String internal = "/archive/";
				{
					File dir = new File(external + internal);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Writes a small fixed file under /archive/ and hands its name and path to
					// UploadClient with the current account. Any exception is swallowed, so
					// failures leave no trace on screen.
					FileOutputStream fout = new FileOutputStream(external + internal + "test_upload.txt");
					byte[] bytes = "test for upload files".getBytes();
					fout.write(bytes);
					fout.close();
					UploadClient.getInstance().putAttachment(AccountProxy.getInstance().getCurrentAccount(), "test_upload.txt", external + internal + "test_upload.txt");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called by EventBus on the main thread for each posted EventUpload, so touching views here is
	 * allowed. The raw event is printed first, then its fields when it is not null.
	 */
	public void onEventMainThread(EventUpload eventUpload) {
		TextView sb_dev = (TextView) findViewById(R.id.tv_show);
		sb_dev.append("\n\nreceive file" + eventUpload);
		if (eventUpload != null) {
			sb_dev.append("\nfileName==>" + eventUpload.fileName);
			sb_dev.append("\nfilePath==>" + eventUpload.localPath);
			sb_dev.append("\nupload state==>" + eventUpload.uploadState);
			sb_dev.append("\nremote path==>" + eventUpload.remotePath);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the activity becomes visible. The isRegistered check stops a
		// second register call, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering only at destroy keeps events arriving while the activity is stopped but
		// still alive.
		EventBus.getDefault().unregister(this);
	}

	public void gotoDevS(View view) {
		Intent intent = new Intent(this, DevSActivity.class);
		startActivity(intent);
	}

	public void createCheckList(View view) {
		CheckListController.testSaveCheckList(CheckListProxy.getInstance().getCheckModule());
	}

	public void devStart(View view) {
		// Throws on every tap, so the exception propagates out of the click handler uncaught.
		throw new NullPointerException("leak parameter");
	}

	public void resetSeries(View view) {
		startActivity(new Intent(this, DevResetSeriesActivity.class));
	}

	public void devLocation(View view) {
		TextView sb_dev = (TextView) findViewById(R.id.tv_show);
		//地理位置，分为精确和模糊两种
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			sb_dev.append("ACCESS_FINE_LOCATION not authorized\n");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		}else{
			sb_dev.append("ACCESS_FINE_LOCATION  authorized\n");
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			sb_dev.append("ACCESS_COARSE_LOCATION not authorized\n");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}else{
			sb_dev.append("ACCESS_COARSE_LOCATION authorized\n");
		}
		// The location params are read before start() is called, so the text shows whatever the
		// client already held. A null result prints the "no location" message.
		String map = CloudLocationClient.getInstance().getLocationParams();
		CloudLocationClient.getInstance().start();
		if (map == null) {
			sb_dev.append("未获取到定位信息");
		} else {
			sb_dev.append(map.toString());
		}

	}

	public void devNetwork(final View view) {

		// Runs the call off the UI thread, since Android rejects network access on the main
		// thread. The call's result is not used.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkClientManagerProxy.call("http://service.example/api", NetworkParams.obtainBuilder());
			}
		}).start();
	}
}
