/*
 * Builds weight entries from measured values and stores them for the attached account or a
 * contact. One createWeightByValue overload takes a single weight string and sets the abnormal
 * state through RuleController. The other takes a weight plus seven more values, fills in BMI when
 * it is missing and gets per-value states from WeightRule. saveRecord then routes the entry by
 * contact, fires refresh events and asks the module's WeightController for new server items.
 */
package com.sellarel.cloud.measure.weight.controller;

import android.support.annotation.Size;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.WeightRule;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class WeightResultController extends AbstractController<WeightCache> {

	public WeightResultController() {
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected WeightCache createCache() {
		return new WeightCache();
	}

	/**
	 * 根据条件参数，创建一个体重测量数据的实体对象。
	 * 
	 * @param data
	 * @param measureTime
	 *            测量时间。
	 * @return
	 */
	public WeightEntity createWeightByValue(String data, Long measureTime) {
		// data must parse as a float, since Float.valueOf throws on null or non-numeric text. This
		// overload sets measure type 2 and the other sets 1; here the abnormal state is read from
		// the rule after invalidate.
		WeightEntity weight = new WeightEntity();
		weight.setWeightMeasureType(2);
		weight.setWeight(Float.valueOf(data));

		weight.setDivider(false);

		weight.setMeasureUID(BaseMeasureDataUtil.createUID(measureTime));

		weight.setStateFlag(1);
		weight.setActionFlag(1001);
		weight.setLocation(CloudLocationClient.getInstance().getLocationParams());
		weight.invalidate();
		weight.setAbnormal(RuleController.getInstance().getRulebyData(weight).getState());

		return weight;
	}

	/**
	 * 根据条件参数，创建一个体重测量数据的实体对象。
	 * 
	 * @param data
	 * @param measureTime
	 *            测量时间。
	 * @param isAdult
	 * @param heightLimit
	 * @return
	 */
	public WeightEntity createWeightByValue(@Size(8) String data[], Long measureTime, Boolean isAdult, float[] heightLimit) {
		// data needs at least eight parseable entries: data[0] is the weight, and data[1] to
		// data[7] fill f[0] to f[6]. heightLimit needs at least two entries.
		WeightEntity weight = new WeightEntity();
		weight.setWeightMeasureType(1);
		weight.setWeight(Float.valueOf(data[0]));

		// 依次顺序找到参数数据进行实例化对象。
		float[] f = new float[7];

		for (int i = 0; i < 7; i++) {
			f[i] = Float.valueOf(data[i + 1]) == null ? 0.0f : Float.valueOf(data[i + 1]);

		}

		weight.setDivider(false);
		weight.setMeasureUID(BaseMeasureDataUtil.createUID(measureTime));

		weight.setStateFlag(1);
		weight.setActionFlag(1001);
		weight.setLocation(CloudLocationClient.getInstance().getLocationParams());

		if (isAdult == null) {
			isAdult = false;
		}

		// BMI is computed only when f[3] is not positive, NaN included. It is the weight over the
		// square of heightLimit[1]/100, rounded to one decimal. For example, 70 and 175 give
		// 70/3.0625 = 22.857; times 10 is 228.57, which rounds to 229, so 22.9.
		if (!(f[3] > 0.0f)) {
			// 设置BMI
			f[3] = Math.round((weight.getWeight() / Math.pow((heightLimit[1] / 100.0f), 2)) * 10.0) / 10.0f;
		}

		// 动态判断数据的异常状态，重新写入params
		int[] abnormalParam = WeightRule.getState(f, new float[] { heightLimit[0], heightLimit[1], weight.getWeight() }, isAdult);

		// abnormalParam must hold at least four entries, since index 3 becomes the entry's
		// abnormal state; invalidate runs only after the values are set.
		weight.setValues(f, abnormalParam);

		weight.setAbnormal(abnormalParam[3]);

		weight.invalidate();
		return weight;
	}

	/**
	 * 在线记录 即时记录
	 * 
	 * @param callBack
	 */
	public void saveRecord(ContactPerson cp, WeightEntity weight, ITaskCallback callBack) {
		// Same routing as WeightController.saveRecord. The attached account must be non-null, and
		// a contact with neither id stores nothing while the events and server pull still run.
		Account account = getAccountAttached();
		// 档案所属人
		final int userId = account.getId();

		// 档案所属人 就是 档案的所有者
		if (cp.getContactPersonID() != null) {
			// 自己帐户
			if (userId == cp.getContactPersonID()) {
				uploadSelfRecord(account, weight, callBack);
			} else { // 服务器上的联系人
				uploadServerContactPersonRecord(account, cp, weight, callBack);
			}
		} else if (cp.getId() != null) { // 本地联系人
			uploadLocalContactPersonRecord(account, cp, weight, callBack);
		}

		// 刷新dashboard
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", weight.getMeasureUID(), null);
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());
		// 上传测量数据后更新当前用户最新数据
		Account acc = AccountProxy.getInstance().getCurrentAccount();
		WeightModule module = (WeightModule) CloudMeasureModuleCentreRoot.getInstance().create(acc, WeightModule.class.getCanonicalName(), true);
		WeightController controller = module.getCacheController();
		// The pull result is ignored by this empty host.
		controller.getNewItemsFromServer(null, null, new TaskHost() {

			@Override
			public void onPostExecute(int event, BaseResult resultSet) {

			}

		});
	}

	/**
	 * 上传记录为自己的
	 * 
	 * @param weight
	 * @param callBack
	 */
	public void uploadSelfRecord(Account account, WeightEntity weight, ITaskCallback callBack) {
		// Reports 11615 before storing, then marks the entry as the owner's and calls
		// cacheChanged; the contact paths report 11616 and skip cacheChanged.
		if (callBack != null) {
			callBack.onComplete(11615, null);
		}
		weight.setBelongAccount(account);
		weight.setDataCreateID(account.getId());
		weight.setBelongAccount(account);

		weight.setStateFlag(1);
		weight.setTestCreateData(false);
		weight.invalidate();
		getCache().flush(weight);
		cacheChanged();

	}

	/**
	 * 根据档案所属人(这里就是档案所有者)，与当前帐户进行对比操作。
	 * <p>
	 * 上传子档案到服务器上的账户。
	 * 
	 * @param weight
	 * @param cp
	 */
	private void uploadServerContactPersonRecord(Account account, ContactPerson cp, WeightEntity weight, ITaskCallback callBack) {
		if (callBack != null) {
			callBack.onComplete(11616, null);
		}
		weight.setBelongContactPerson(cp);
		weight.setDataCreateID(account.getId());
		weight.setTestCreateData(true);
		weight.setBelongAccount(account);
		weight.invalidate();
		getCache().flush(weight);

		// Only the server-contact path hands the contact to scanGaguePersons, after the flush.
		GeguaDataController.getInstance().scanGaguePersons(cp);
	}

	/**
	 * 上传子档案到本地手机上的联系人。
	 * 
	 * @param weight
	 * @param cp
	 * @param comBack
	 */
	private void uploadLocalContactPersonRecord(Account account, ContactPerson cp, WeightEntity weight, ITaskCallback comBack) {

		if (comBack != null) {
			comBack.onComplete(11616, null);
		}
		weight.setBelongContactPerson(cp);
		weight.setDataCreateID(account.getId());
		weight.setTestCreateData(true);
		weight.setBelongAccount(account);
		weight.invalidate();
		getCache().flush(weight);
	}

}
