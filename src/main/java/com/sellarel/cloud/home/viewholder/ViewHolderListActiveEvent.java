/*
 * Binds one measurement record to a list row. fillItem resets the layout shared by all record
 * kinds and cancels any duration task left on the row. It then picks one fill method by log type;
 * that method casts the log's entity, writes time, values and units into views found once in init,
 * and stores its module in the shared module field. The click listener installed afterwards reads
 * that field and the hidden UID text to open the record's detail page. Weight and urinalysis use a
 * three-slot layout, and fillItem sets the divider and date column last, overriding the fill
 * methods.
 */
package com.sellarel.cloud.home.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

/**
 * Every field below is assigned in init, and the fill methods write to them without null checks,
 * so init must have run before fillItem is called.
 */
public class ViewHolderListActiveEvent extends BaseViewHolder {
    ImageView ivMeasureState;
    TextView tvMeasureType, tvMeasureValue, tvMeasureUnitOne, tvMeasureRate,
            tvMeasureUnitTwo, tvShowMeasureTime, tvMeasureDuration,
            tvShowMonth, tvShowMeasureDay, tvDay, tvHidenMeasureType,
            tvMeasureUID;
    RelativeLayout llShowDate;
    LinearLayout llMeasureData;
    RelativeLayout rl_moudle_no_uls;
    View viewLast;
    View viewItem;
    TextView tvItemName;
    // 尿检相关的view
    RelativeLayout llnouls;
    LinearLayout llUls;
    TextView tvUlsName, tvpieType;
    TextView tvUlsItemName1, tvUlsItemName2, tvUlsItemName3;
    TextView tvUlsItemValue1, tvUlsItemValue2, tvUlsItemValue3;
    TextView tvUlsUnit;
    ImageView ivRight;
    /**
     * Overwritten by whichever fill method ran last and read only when the row is clicked. A log
     * type with no case in fillItem does not touch it, so it keeps the value from the row's
     * previous bind.
     */
    CloudMeasureModule<?> module;
    Context context;
    /**
     * Values for fillItem's showDate argument. Only HIDDEN_SHOW_DATE is tested there, so any other
     * value, SHOW_DATE included, shows the date column.
     */
    public static final int HIDDEN_SHOW_DATE = -1;
    public static final int SHOW_DATE = 1;

    /**
     * The view's context is kept for string formatting and for opening detail pages from the click
     * listener.
     */
    public ViewHolderListActiveEvent(View view) {
        super(view);
        this.context = view.getContext();
    }

    @Override
    public void init(View view) {
        llShowDate = (RelativeLayout) view.findViewById(R.id.ll_show_date);
        ivMeasureState = (ImageView) view.findViewById(R.id.iv_measure_state);
        llMeasureData = (LinearLayout) view.findViewById(R.id.ll_measure_data);
        tvShowMonth = findText(view, R.id.tv_show_measure_month);
        tvDay = findText(view, R.id.tv_show_day);
        tvShowMeasureDay = findText(view, R.id.tv_show_measure_day);
        tvShowMeasureTime = findText(view, R.id.tv_show_neasure_time);
        tvMeasureDuration = findText(view, R.id.tv_measure_duration_time);
        rl_moudle_no_uls = (RelativeLayout) view.findViewById(R.id.rl_moudle_no_uls);
        tvMeasureType = findText(view, R.id.tv_measure_type);
        tvMeasureValue = findText(view, R.id.tv_measure_value);
        tvMeasureUnitOne = findText(view, R.id.tv_measure_unit_one);
        tvMeasureRate = findText(view, R.id.tv_measure_rate);
        tvMeasureUnitTwo = findText(view, R.id.tv_measure_unit_two);
        tvHidenMeasureType = findText(view, R.id.tv_measure_type_hint);
        tvMeasureUID = findText(view, R.id.tv_measure_uid);
        viewLast = view.findViewById(R.id.view_last);
        viewItem = view.findViewById(R.id.view_item);
        tvItemName = (TextView) view.findViewById(R.id.tv_item_name);
        // 尿检相关的view
        llnouls = (RelativeLayout) view.findViewById(R.id.rl_moudle_no_uls);
        llUls = (LinearLayout) view.findViewById(R.id.ll_moudle_uls);
        // This id comes from a different R class than the other lookups in init.
        tvUlsName = findText(view, com.sellarel.subscribe.R.id.tv_name);
        tvpieType = findText(view, R.id.tv_pee_state);
        tvUlsItemName1 = findText(view, R.id.tv_uls_item_name_1);
        tvUlsItemName2 = findText(view, R.id.tv_uls_item_name_2);
        tvUlsItemName3 = findText(view, R.id.tv_uls_item_name_3);
        tvUlsItemValue1 = findText(view, R.id.tv_uls_item_value_1);
        tvUlsItemValue2 = findText(view, R.id.tv_uls_item_value_2);
        tvUlsItemValue3 = findText(view, R.id.tv_uls_item_value_3);
        ivRight = (ImageView) view.findViewById(R.id.iv_right);
        tvUlsUnit = (TextView) view.findViewById(R.id.tv_uls_unit);
    }

    /**
     * A missing id yields null here, which only fails later when a fill method writes to that
     * view.
     */
    private TextView findText(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    private void setText(TextView target, String value) {
        target.setText(value);
    }

    /*
     * 填充血压Item
	 */
    private void fillBloodPressureItem(UseLog log) {
        // Looked up on every bind so that a click opens the blood pressure module for this row,
        // not for the record bound before it.
        module = ModuleProxy.findModule("bp");

        // The cast relies on fillItem having matched the log type; an entity of another class
        // throws ClassCastException.
        BloodPressure bp = (BloodPressure) log.getEntity();

        // Stays false when the unit setting is missing, which shows the plain high and low values
        // with getPressureUnit(false). A stored true switches to the KPA getters and
        // getPressureUnit(true). The setting is cast straight to Boolean.
        boolean ismmhg = false;
        if (ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH) != null) {
            ismmhg = ((Boolean) ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH)).booleanValue();
        }

        // The module turns the record's abnormal flag into an image URI, so the state icon differs
        // between normal and abnormal readings.
        CloudImageLoader.getInstance().displayImage(module.getRecordStateResourceUri(bp.getAbnormal()), ivMeasureState, CloudImageLoader.normalDisplayImageOptions);

        showDate(bp.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bp.getMeasureTime()));
        // INVISIBLE rather than GONE keeps the duration slot's space in the layout while it shows
        // nothing.
        tvMeasureDuration.setVisibility(View.INVISIBLE);

        setText(tvMeasureType, module.getName());

        if (ismmhg) {
            setText(tvMeasureValue, context.getString(R.string.bp_value_section,
                    bp.getHighKPA(), bp.getLowKPA()));
            setText(tvMeasureUnitOne, bp.getPressureUnit(true));
        } else {
            setText(tvMeasureValue, context.getString(R.string.bp_value_section,
                    bp.getHigh(), bp.getLow()));
            setText(tvMeasureUnitOne, bp.getPressureUnit(false));
        }

        // The rate becomes text by string concatenation, so a zero rate shows as 0 rather than a
        // blank.
        setText(tvMeasureRate, bp.getRate() + "");

        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bp.getMeasureUID());
    }

    /*
     * 填充血氧
	 */
    private void fillBloodOxygenItem(UseLog log) {
        module = ModuleProxy.findModule("oxy");
        BloodOxygen bo = (BloodOxygen) log.getEntity();

        showDate(bo.getMeasureTime());
        CloudImageLoader.getInstance().displayImage(module.getRecordStateResourceUri(bo.getAbnormal()), ivMeasureState, CloudImageLoader.normalDisplayImageOptions);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bo.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);

        setText(tvMeasureType, CloudApplication.convertString(R.string.blood_oxygen));
        setText(tvMeasureValue, bo.getOxygen() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.unit_per_cent));
        setText(tvMeasureRate, bo.getRate() + "");
        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bo.getMeasureUID());

    }

    /*
     * 填充血氧（动态）
	 */
    private void fillBloodOxygenLongItem(final UseLog log) {
        module = ModuleProxy.findModule("oxyl");
        final BloodOxygenLong bol = (BloodOxygenLong) log.getEntity();
        // The dynamic record uses a fixed drawable instead of an icon chosen from an abnormal
        // flag.
        ivMeasureState.setImageResource(R.drawable.ic_home_oxyl_dynamic);
        showDate(bol.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bol
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);
        // Duration and the min/max ranges are written by a task posted to the view, so they appear
        // on a later pass of the main loop rather than during this bind. Until it runs,
        // tvMeasureRate and tvMeasureValue still hold whatever the previous bind left.
        Runnable oxylDurationTask = new Runnable() {

            @Override
            public void run() {

                // The duration is divided by 1000 before getHMS, e.g. 3723000 becomes 3723.
                long duration = bol.getDuration(0.0, 100.0);
                tvMeasureDuration.setText(TestTimeUtils
                        .getHMS((int) (duration / 1000)));
                tvMeasureRate.setText(context.getString(R.string.value_section,
                        bol.getRateMin(), bol.getRateMax()));
                tvMeasureValue.setText(context.getString(R.string.value_section,
                        bol.getOxygenMin(), bol.getOxygenMax()));
            }

        };
        // The task is kept on the view, as the adapter may bind the row through a new holder.
        tvMeasureDuration.setTag(oxylDurationTask);
        // If this task has not run yet when the row is bound again, fillItem removes it first, so
        // it cannot write an older record's numbers into the reused row.
        tvMeasureDuration.post(oxylDurationTask);
        setText(tvMeasureType, context.getString(R.string.blood_oxy_long));

        setText(tvMeasureUnitOne, context.getString(R.string.unit_per_cent));
        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bol.getMeasureUID());
    }

    /*
     * 填充血糖
	 */
    private void fillBloodSugarItem(UseLog log) {
        module = ModuleProxy.findModule("bs");
        BloodSugar bs = (BloodSugar) log.getEntity();
        CloudImageLoader.getInstance().displayImage(module.getRecordStateResourceUri(bs.getAbnormal()), ivMeasureState, CloudImageLoader.normalDisplayImageOptions);
        showDate(bs.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bs.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);

        setText(tvMeasureType, CloudApplication.convertString(R.string.blood_sugar));
        setText(tvMeasureValue, bs.getSugarDisplay() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.bs_unit_mmol));
        // Blood sugar has no second value, so the rate and its unit are blanked to clear text a
        // reused row may still carry from a two-value record.
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(bs.getMeasureUID());
    }

    /*
     * 填充耳温
	 */
    private void fillEarTemperatureItem(UseLog log) {
        module = ModuleProxy.findModule("et");
        EarTemperature et = (EarTemperature) log.getEntity();
        CloudImageLoader.getInstance().displayImage(module.getRecordStateResourceUri(et.getAbnormal()), ivMeasureState, CloudImageLoader.normalDisplayImageOptions);
        showDate(et.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(et.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);

        setText(tvMeasureType, CloudApplication.convertString(R.string.ear_temperature));
        setText(tvMeasureValue, et.getTemperatureDisplay() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.ear_temperature_unit));
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(et.getMeasureUID());
    }

    /*
     * 填充胎心
	 */
    private void fillFetalHeartItem(UseLog log) {
        module = ModuleProxy.findModule("fh");
        FetalHeart fh = (FetalHeart) log.getEntity();
        // Fetal records show a fixed icon and their stored measure duration in the duration slot,
        // which is made visible for them.
        ivMeasureState.setImageResource(R.drawable.ic_fhr_heart);
        showDate(fh.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fh.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);

        setText(tvMeasureDuration, TestTimeUtils.getHMS(fh.getMeasureDuration()));
        setText(tvMeasureType, CloudApplication.convertString(R.string.fetal_heart));
        // value_section formats the minimum and maximum rate as one range text.
        setText(tvMeasureValue, context.getString(R.string.value_section,
                fh.getRateMin(), fh.getRateMax()));
        setText(tvMeasureUnitOne, context.getString(R.string.heart_rate_unit));
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(fh.getMeasureUID());
    }

    /*
     * 填充胎动
	 */
    private void fillFetalMovementItem(UseLog log) {
        module = ModuleProxy.findModule("fm");
        FetalMovement fm = (FetalMovement) log.getEntity();
        ivMeasureState.setImageResource(R.drawable.ic_fhr_move);
        showDate(fm.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fm.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);

        setText(tvMeasureDuration, TestTimeUtils.getHMS(fm.getMeasureDuration()));
        setText(tvMeasureType, context.getString(R.string.fetal_moven));
        setText(tvMeasureValue, fm.getAvgFetal() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.heart_movement_unit));
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(fm.getMeasureUID());
    }

    /*
	 * 填充心电
	 */
    private void fillElectroCardioItem(UseLog log) {
        Record ecg = (Record) log.getEntity();
        module = ModuleProxy.findModule("ecg");
        ivMeasureState.setImageResource(R.drawable.home_page_ic_ecg);
        showDate(ecg.getMeasureTime());
        setText(tvShowMeasureTime,
                TestTimeUtils.getMeasureHourMinute(ecg.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);
        setText(tvMeasureType, context.getString(R.string.module_ecg));
        // When both counts are numeric they are added before the empty string is appended, e.g. 2
        // events and 3 feels show 5, not 23.
        setText(tvMeasureValue, ecg.getEventTimes() + ecg.getFeelTimes() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.times_unit));
        // The average rate is cast to int, which drops the fraction, e.g. 72.8 shows as 72.
        setText(tvMeasureRate, (int) ecg.avgHeartRate + "");
        setText(tvMeasureUnitTwo, "bpm");
        // Takes the larger of the two durations, so either one being set is enough. When both are
        // 0 or less, the fixed label below replaces the time text.
        int duration = Math.max((int) ecg.getRecordDuration(), (int) ecg.getDuration());
        String didiString;
        if (duration > 0)
            didiString = TestTimeUtils.getHMS(duration);
        else {
            didiString = "监测中";
        }
        setText(tvMeasureDuration, didiString);
        tvMeasureUID.setText(ecg.getMeasureUID());
    }

    /*
     * 填充体重
	 */
    private void fillWeightItem(UseLog log) {

        // Weight switches to the three-slot layout and hides the name and urine-state texts, which
        // it does not use.
        llnouls.setVisibility(View.GONE);
        llUls.setVisibility(View.VISIBLE);
        tvUlsName.setVisibility(View.GONE);
        tvpieType.setVisibility(View.GONE);

        module = ModuleProxy.findModule("weight");
        WeightEntity weight = (WeightEntity) log.getEntity();
        // The weight icon comes from a resource id picked by the module, rather than from a URI as
        // with blood pressure, blood oxygen, blood sugar and ear temperature.
        ivMeasureState.setImageResource(module.getRecordStateResourceId(weight.getAbnormal()));
        showDate(weight.getMeasureTime());
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(weight.getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        //设置名字
        setText(tvUlsItemName2, "  ");
        // Slots 2 and 3 are reset here because a reused row may still hold urinalysis results;
        // slot 3 is refilled only when a BMI exists.
        setText(tvUlsItemName3, "  ");
        setText(tvUlsItemValue2, "  ");
        setText(tvUlsItemValue3, "  ");
        ivRight.setVisibility(View.GONE);
        // All three value colors are reset to the first color, undoing any per-item color left by
        // a urinalysis bind.
        tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
        tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
        tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));
        setText(tvUlsItemName1, "体重体脂");
        tvMeasureUID.setText(weight.getMeasureUID());
        // BMI shows only when it is non-null and above zero; 0 or -1 leaves slot 3 as spaces. The
        // arrow stays GONE without a BMI and becomes visible only when isInfoAllNUll returns
        // false.
        if (weight.getBMI() != null && !(weight.getBMI() <= 0))//有bmi
        {
            if (weight.isInfoAllNUll()) {
                ivRight.setVisibility(View.INVISIBLE);
            } else {
                ivRight.setVisibility(View.VISIBLE);
            }
            setText(tvUlsItemName3, "BMI");
            setText(tvUlsItemValue3, weight.getBMI() + "");
        }
        setText(tvUlsItemValue1, weight.getWeight() + "");
        setText(tvUlsUnit, "kg");
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        setText(tvItemName, "");
        // The hidden type text gets this fixed value here; no other fill method in this class
        // writes to it, so other record kinds keep whatever the row held before.
        tvHidenMeasureType.setText("268435457");
    }

    /*
     * 显示测量日期：不含"/"时直接显示，否则分别显示月和日
	 */
    private void showDate(long showDate) {
        // A result without a slash is shown whole in tvDay. Otherwise its first two characters are
        // parsed as the month and its last two are shown as the day. For example, "03/07" gives
        // month 3 through home_show_month and day "07". A first pair that is not a number makes
        // Integer.valueOf throw.
        String date = TestTimeUtils.getMeasureMonthDay(showDate);
        if (!date.contains("/")) {
            tvShowMeasureDay.setVisibility(View.GONE);
            tvShowMonth.setVisibility(View.GONE);
            tvDay.setVisibility(View.VISIBLE);
            tvDay.setText(date);
        } else {
            tvShowMeasureDay.setVisibility(View.VISIBLE);
            tvShowMonth.setVisibility(View.VISIBLE);
            tvDay.setVisibility(View.GONE);
            setText(tvShowMonth, context.getString(R.string.home_show_month, Integer.valueOf(date.substring(0, 2))));
            setText(tvShowMeasureDay, date.substring(date.length() - 2));
        }
    }

    /**
     * 填充尿检
     */
    private void fillUrineItem(final UseLog log) {
        module = ModuleProxy.findModule("ua");
        Urinalysis mUrine = (Urinalysis) log.getEntity();
        llUls.setVisibility(View.VISIBLE);
        tvUlsName.setVisibility(View.GONE);
        // Hides the single-value layout through rl_moudle_no_uls, the same view that weight hides
        // through llnouls.
        rl_moudle_no_uls.setVisibility(View.GONE);
        showDate(mUrine.getMeasureTime());
        tvUlsName.setText(UrinalysisModule.NAME);
        // Hiding the date column here does not last: fillItem sets llShowDate again after this
        // method returns, from its showDate argument.
        llShowDate.setVisibility(View.GONE);
        tvpieType.setText("");
        ivRight.setVisibility(View.VISIBLE);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(mUrine.getMeasureTime()));
        // requireImageResId maps the abnormal flag straight to a drawable id, without going
        // through the module found above.
        int urineState = UrinalysisModule.requireImageResId(mUrine.getAbnormal());
        ivMeasureState.setImageResource(urineState);
        tvMeasureDuration.setText("");
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        tvMeasureUID.setText(mUrine.getMeasureUID());
        setText(tvUlsUnit, "");
        // getShowAbnormalList must hold at least three items. With fewer, get throws and the catch
        // ends the fill, so the slots after the failing one stay cleared.
        tvUlsItemName1.setText("");
        tvUlsItemName2.setText("");
        tvUlsItemName3.setText("");
        tvUlsItemValue1.setText("");
        tvUlsItemValue2.setText("");
        tvUlsItemValue3.setText("");
        try {
            List<Urinalysis.FactorItem> list = mUrine.getShowAbnormalList();
            //item1
            Urinalysis.FactorItem item1 = list.get(0);
            tvUlsItemName1.setText(item1.cname);
            tvUlsItemValue1.setText(item1.display);
            // State 1 takes the first color; any other state, including 0 or a negative value,
            // takes the second. The same rule repeats for all three slots.
            if (item1.state == 1) {
                tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue1.setTextColor(Color.parseColor("#eb794e"));
            }
            //item2
            Urinalysis.FactorItem item2 = list.get(1);
            tvUlsItemName2.setText(item2.cname);
            tvUlsItemValue2.setText(item2.display);
            if (item2.state == 1) {
                tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue2.setTextColor(Color.parseColor("#eb794e"));
            }
            Urinalysis.FactorItem item3 = list.get(2);
            tvUlsItemName3.setText(item3.cname);
            tvUlsItemValue3.setText(item3.display);
            if (item3.state == 1) {
                tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue3.setTextColor(Color.parseColor("#eb794e"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
     * 填充内容
	 */
    public void fillItem(int showDate, UseLog log, int position, int total) {
        // Every bind starts from the single-value layout; the weight and urinalysis fill methods
        // switch to the three-slot one themselves.
        llUls.setVisibility(View.GONE);
        llnouls.setVisibility(View.VISIBLE);
        // Cancels a blood-oxygen duration task still pending from an earlier bind of this row.
        // Before any task has been stored, the tag is null.
        tvMeasureDuration.removeCallbacks((Runnable) tvMeasureDuration.getTag());
        // A type with no case fills nothing, so the row keeps the texts, icon and module from its
        // previous bind.
        switch (log.getType()) {
            case UseLog.TYPE_RECORD_BP:
                fillBloodPressureItem(log);
                break;
            case UseLog.TYPE_RECORD_OXY:
                fillBloodOxygenItem(log);
                break;
            case UseLog.TYPE_RECORD_ET:
                fillEarTemperatureItem(log);
                break;
            case UseLog.TYPE_RECORD_BS:
                fillBloodSugarItem(log);
                break;
            case UseLog.TYPE_RECORD_FH:
                fillFetalHeartItem(log);
                break;
            case UseLog.TYPE_RECORD_FM:
                fillFetalMovementItem(log);
                break;
            case UseLog.TYPE_RECORD_ECG:
                fillElectroCardioItem(log);
                break;
            case UseLog.TYPE_RECORD_WEIGHT:
                fillWeightItem(log);
                break;
            case UseLog.TYPE_RECORD_OXYL:
                fillBloodOxygenLongItem(log);
                break;
            case UseLog.TYPE_RECORD_ULS:// 尿检
                fillUrineItem(log);
                break;
        }
        // Installed again on every bind. The listener reads module and the UID text only when
        // clicked, so it always acts on the latest bind's values.
        jump2DitalFragment();//跳转到对应的详情界面
        // 判断是否展示最后一条记录的分割线和正常分割线
        if (position == (total - 1)) {
            viewLast.setVisibility(View.VISIBLE);
            viewItem.setVisibility(View.GONE);
        } else {
            viewLast.setVisibility(View.GONE);
            viewItem.setVisibility(View.VISIBLE);
        }
        // 判断是否展示测量时间
        if (showDate == HIDDEN_SHOW_DATE) {
            llShowDate.setVisibility(View.GONE);
            tvShowMeasureDay.setVisibility(View.GONE);
            tvShowMonth.setVisibility(View.GONE);
            tvDay.setVisibility(View.GONE);
        } else {
            llShowDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On click, passes the UID text and false to the module's toSingleDetail. If no module has
     * been set, it only logs an error.
     */
    private void jump2DitalFragment() {//跳转到详情界面
        llMeasureData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = tvMeasureUID.getText().toString();
                if (module != null) {
                    module.toSingleDetail(context, uid, false);
                } else {
                    Log.e(getClass().getSimpleName(), "未找到指定模块来填充viewholder显示。");
                }

            }
        });
    }


}
