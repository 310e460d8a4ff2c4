/*
 * Singleton that judges a measurement through NewRuleController, using the current account and no
 * contact, and builds the advice and assessment page addresses. Both page methods deliver the
 * address at once through callback.onComplete with code 0.
 */
package com.sellarel.mcloud.measure;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Rule;

/**
 * 测量结果的判定（规则见{@link NewRuleController.RuleCache#readRuleByData}），以及健康建议与健康评估页面的地址。
 */
public class RuleController {

	private static final RuleController INSTANCE = new RuleController();

	public static RuleController getInstance() {
		return INSTANCE;
	}

	/**
	 * 当前帐号的一次测量的状态；没有本地规则的测量为0。
	 */
	public Rule getRulebyData(BaseMeasureData data) {
		// A null contact makes the blood sugar and weight rules fall back to the account's
		// settings.
		return new Rule(NewRuleController.getInstance().getCache()
				.readRuleByData(data, AccountProxy.getInstance().getCurrentAccount(), null).getState());
	}

	/**
	 * 该次测量状态的健康建议页面：full为完整页面，否则为详情页内嵌的摘要。状态未定时按规则判定。
	 */
	public void getAdvised(BaseMeasureData data, boolean full, ITaskCallback callback) {
		// A stored abnormal value other than null or 0 wins; otherwise the state comes from the
		// local rules.
		int state = data.getAbnormal() == null || data.getAbnormal() == 0 ? getRulebyData(data).getState() : data.getAbnormal();
		// The page name is the data class's simple name; for a BloodPressure with state 4 and full
		// set, the path is "/advice/BloodPressure.html?state=4&full=1".
		callback.onComplete(0, NetworkClientManagerProxy.getWebSitePath("/advice/" + data.getClass().getSimpleName()
				+ ".html?state=" + state + (full ? "&full=1" : "")));
	}

	/**
	 * 帐号的健康评估页面。
	 */
	public void getHealthAssessment(int accountId, ITaskCallback callback) {
		callback.onComplete(0, NetworkClientManagerProxy.getWebSitePath("/wx-page/assessment/index.html?uid=" + accountId));
	}
}
