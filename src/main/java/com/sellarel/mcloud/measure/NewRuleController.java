/*
 * Local rules for judging measurements: a singleton holds one RuleCache. readRuleByData picks a
 * state from the measurement's type and values, taking diabetes status and gender from the contact
 * when one is given and from the account otherwise, and readImgByState turns a state into a
 * module's drawable address.
 */
package com.sellarel.mcloud.measure;

import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.bloodsugar.util.RuleMatchUtilForLocal;
import com.sellarel.cloud.measure.weight.WeightRule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

/**
 * 本地的判定规则与状态图标。
 */
public class NewRuleController {

	private static final NewRuleController INSTANCE = new NewRuleController();

	/**
	 * Created once with the singleton and shared through getCache().
	 */
	private final RuleCache cache = new RuleCache();

	public static NewRuleController getInstance() {
		return INSTANCE;
	}

	public RuleCache getCache() {
		return cache;
	}

	public static class RuleCache {

		/**
		 * 该类测量（模块标签，如"bp"）某一状态的图标地址：模块的本地图标；没有登录的帐号时为null。
		 */
		public String readImgByState(String tag, int state) {
			// A tag with no module gives null.
			CloudMeasureModule<?> module = ModuleProxy.findModule(tag);
			return module == null ? null : "drawable://" + module.getRecordStateResourceId(state);
		}

		/**
		 * 一次测量的状态（0为没有规则或缺少数值）：<br>
		 * 血压 1低血压 2理想 3正常 4正常高值 5轻度 6中度 7重度高血压（收缩压与舒张压取较重者）；<br>
		 * 血氧 1正常（95%及以上） 2饱和度偏低（90%-94%） 3低氧血症；<br>
		 * 耳温 1低热（37.3-38.0℃） 2正常 3发热（38.1-39.0℃） 4高热；<br>
		 * 血糖 按餐别与是否患糖尿病（联系人的，或帐号的设置）见{@link RuleMatchUtilForLocal}；体重 按BMI见{@link WeightRule}。
		 */
		public RuleItem readRuleByData(BaseMeasureData data, Account account, ContactPerson person) {
			// Both values are required; if either is null the chain falls through to state 0.
			if (data instanceof BloodPressure && ((BloodPressure) data).getHigh() != null && ((BloodPressure) data).getLow() != null) {
				return new RuleItem(pressureState(((BloodPressure) data).getHigh(), ((BloodPressure) data).getLow()));
			} else if (data instanceof BloodOxygen && ((BloodOxygen) data).getOxygen() != null) {
				int oxygen = ((BloodOxygen) data).getOxygen();
				// Example: 93% is below 95 but at least 90, so the state is 2.
				return new RuleItem(oxygen >= 95 ? 1 : oxygen >= 90 ? 2 : 3);
			} else if (data instanceof EarTemperature && ((EarTemperature) data).getTemperature() != null) {
				// Rounds to one decimal before comparing: 37.25 becomes 37.3, which gives state 1,
				// while 37.24 becomes 37.2, which gives state 2.
				float t = Math.round(((EarTemperature) data).getTemperature() * 10) / 10F;
				return new RuleItem(t < 37.3F ? 2 : t <= 38.0F ? 1 : t <= 39.0F ? 3 : 4);
			} else if (data instanceof BloodSugar && ((BloodSugar) data).getSugar() != null) {
				BloodSugar sugar = (BloodSugar) data;
				// A contact's HighSugar flag wins; without a contact the account preference is
				// used, defaulting to false.
				boolean diabetic = person != null ? person.getExtsValue(ContactPerson.ExtraBodyState.HighSugar, false)
						: AccountPreference.getInstance().getSickDiabetes(false);
				// A null meal state is passed as 0.
				return new RuleItem(RuleMatchUtilForLocal.sugarDiabetesJudge(sugar.getSugar(),
						sugar.getMeasureState() == null ? 0 : sugar.getMeasureState(), diabetic).get(RuleMatchUtilForLocal.STATE));
			} else if (data instanceof WeightEntity && ((WeightEntity) data).getBMI() != null) {
				// Gender comes from the contact, else the account; when it is unknown it is
				// treated as male.
				Boolean male = person != null ? person.getGender() : account != null ? account.isMale() : null;
				return new RuleItem(WeightRule.getBMIState(((WeightEntity) data).getBMI(), male == null || male));
			}
			return new RuleItem(0);
		}

		/**
		 * Starts at state 2 and goes up one step for each threshold pair that either value
		 * reaches, stopping at 7. Example: 135/82 passes 120 (or 80) and 130 but neither 140 nor
		 * 90, so the result is 4.
		 */
		private static int pressureState(float high, float low) {
			// Any low reading gives state 1 before the grading starts, even if the other value is
			// high.
			if (high < 90 || low < 60)
				return 1;
			// Thresholds for moving from state s to s+1 sit at index s-2.
			int[] highs = {120, 130, 140, 160, 180}, lows = {80, 85, 90, 100, 110};
			int state = 2;
			while (state < 7 && (high >= highs[state - 2] || low >= lows[state - 2]))
				state++;
			return state;
		}
	}
}
