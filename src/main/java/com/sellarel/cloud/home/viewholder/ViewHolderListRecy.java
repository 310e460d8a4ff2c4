/*
 * Binds one home-screen measurement record (a UseLog) into a RecyclerView row. fillItem is the
 * single public entry point. It resets the row to the standard layout and dispatches on the record
 * type to one fill method. That method casts the entity, looks up its module by key, and writes
 * the icon, time, type label, values and units. fillItem then attaches the click handler and sets
 * the divider and date-header visibility. Weight and urinalysis switch to a three-slot layout
 * instead. The module field and the hidden UID text view are shared state: every fill method
 * writes both, and the click handler reads them when the row is tapped.
 */
package com.sellarel.cloud.home.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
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
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

/**
 * 类说明 首页的数据展示
 */
public class ViewHolderListRecy extends RecyclerView.ViewHolder {
    /**
     * Used to resolve string resources and passed to the module when a detail view is opened.
     */
    Context context;
    TextView tvShowMonth;
    TextView tvDay;
    /**
     * llShowDate is the date header; fillItem sets its final visibility from dateFlag after the
     * fill method has run.
     */
    RelativeLayout rl_moudle_no_uls, llShowDate;;
    /**
     * llMeasureData is the tappable area that gets the detail click listener; llUls is the
     * three-slot layout used by weight and urinalysis.
     */
    LinearLayout llMeasureData, llUls;
    ImageView ivMeasureState;
    TextView tvShowMeasureDay;
    TextView tvShowMeasureTime;
    TextView tvMeasureDuration;
    TextView tvMeasureType;
    TextView tvMeasureValue;
    TextView tvMeasureUnitOne;
    TextView tvMeasureRate;
    TextView tvMeasureUnitTwo;
    TextView tvHidenMeasureType;// 添加隐藏的type，数据都可以用这个存储
    /**
     * Holds the record's measure UID as text; the click handler reads it back as the key for the
     * detail view.
     */
    TextView tvMeasureUID;
    /**
     * Exactly one of viewLast and viewItem is visible after fillItem: viewLast on the final row,
     * viewItem on every other row.
     */
    View viewLast;
    View viewItem;
    TextView tvItemName;
    /**
     * Looked up with the same id as rl_moudle_no_uls, so both fields refer to one view, and hiding
     * either hides the standard layout.
     */
    RelativeLayout llnouls;

    TextView tvUlsName;
    TextView tvpieType;
    TextView tvUlsItemName1;
    TextView tvUlsItemName2;
    TextView tvUlsItemName3;
    TextView tvUlsItemValue1;
    TextView tvUlsItemValue2;
    TextView tvUlsItemValue3;
    ImageView ivRight;
    TextView tvUlsUnit;

    /**
     * 此值表示显示日期
     */
    public static final int SHOW_DATE = 1;
    /**
     * 此值表示隐藏日期
     */
    public static final int HIDDEN_SHOW_DATE = -1;

    /**
     * Module of the most recent fill call; each fill method overwrites it and the click listener
     * reads it only when tapped.
     */
    CloudMeasureModule<?> module;

    /**
     * Looks up every child view once so that later binds only set content; tvUlsName is the only
     * id taken from a different R class.
     */
    public ViewHolderListRecy(View view, Context context) {
        super(view);

        this.context = context;
        llShowDate = (RelativeLayout) view.findViewById(R.id.ll_show_date);
        ivMeasureState = (ImageView) view.findViewById(R.id.iv_measure_state);
        llMeasureData = (LinearLayout) view.findViewById(R.id.ll_measure_data);
        tvShowMonth = (TextView) view.findViewById(R.id.tv_show_measure_month);
        tvDay = (TextView) view.findViewById(R.id.tv_show_day);
        tvShowMeasureDay = (TextView) view
                .findViewById(R.id.tv_show_measure_day);
        tvShowMeasureTime = (TextView) view
                .findViewById(R.id.tv_show_neasure_time);
        tvMeasureDuration = (TextView) view
                .findViewById(R.id.tv_measure_duration_time);
        rl_moudle_no_uls = (RelativeLayout) view
                .findViewById(R.id.rl_moudle_no_uls);
        tvMeasureType = (TextView) view.findViewById(R.id.tv_measure_type);
        tvMeasureValue = (TextView) view.findViewById(R.id.tv_measure_value);
        tvMeasureUnitOne = (TextView) view
                .findViewById(R.id.tv_measure_unit_one);
        tvMeasureRate = (TextView) view.findViewById(R.id.tv_measure_rate);
        tvMeasureUnitTwo = (TextView) view
                .findViewById(R.id.tv_measure_unit_two);
        tvHidenMeasureType = (TextView) view
                .findViewById(R.id.tv_measure_type_hint);
        tvMeasureUID = (TextView) view.findViewById(R.id.tv_measure_uid);
        viewLast = view.findViewById(R.id.view_last);
        viewItem = view.findViewById(R.id.view_item);

        tvItemName = (TextView) view.findViewById(R.id.tv_item_name);

        // Same id as rl_moudle_no_uls above.
        llnouls = (RelativeLayout) view.findViewById(R.id.rl_moudle_no_uls);
        llUls = (LinearLayout) view.findViewById(R.id.ll_moudle_uls);
        // Uses the tv_name id from the com.sellarel.subscribe R class rather than this module's R.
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
     * Casts the found view; a view of another type at that id fails with ClassCastException during
     * construction.
     */
    private TextView findText(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    /**
     * Shared by the fill methods for string values; a few writes call TextView.setText directly.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * 填充血压数据
     */
    private void fillBloodPressureItem(UseLog useLog) {
        // Each fill method stores its module so the click handler opens the matching detail view.
        module = ModuleProxy.findModule("bp");
        BloodPressure bloodPressure = (BloodPressure) useLog.getEntity();
        boolean isUseKpa = false;
        // kPa is used only when the setting exists and is Boolean true; a null setting keeps the
        // raw getHigh/getLow values and the non-kPa unit.
        Object moduleSetting = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH);
        if (ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH) != null && ((Boolean) moduleSetting).booleanValue()) {
            isUseKpa = true;
        }

        // The module maps the record's abnormal flag to an image URI, which the image loader
        // displays in the state icon.
        CloudImageLoader.getInstance().displayImage(
                module.getRecordStateResourceUri(bloodPressure.getAbnormal()), ivMeasureState,
                CloudImageLoader.normalDisplayImageOptions);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bloodPressure
                .getMeasureTime()));
        // INVISIBLE keeps the view's layout space, unlike GONE.
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        setText(tvMeasureType, module.getName());

        // Both branches use the same two-value format resource; only the getters and the unit flag
        // differ.
        if (isUseKpa) {
            setText(tvMeasureValue, context.getString(R.string.bp_value_section,
                    bloodPressure.getHighKPA(), bloodPressure.getLowKPA()));
            setText(tvMeasureUnitOne, bloodPressure.getPressureUnit(true));
        } else {
            setText(tvMeasureValue, context.getString(R.string.bp_value_section,
                    bloodPressure.getHigh(), bloodPressure.getLow()));
            setText(tvMeasureUnitOne, bloodPressure.getPressureUnit(false));
        }
        // Appending an empty string turns the numeric rate into text; setText with an int would
        // instead be read as a resource id.
        setText(tvMeasureRate, bloodPressure.getRate() + "");
        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bloodPressure.getMeasureUID());
    }

    /**
     * 填充血氧数据
     */
    private void fillBloodOxygenItem(UseLog useLog) {
        module = ModuleProxy.findModule("oxy");
        BloodOxygen bloodOxygen = (BloodOxygen) useLog.getEntity();
        CloudImageLoader.getInstance().displayImage(
                module.getRecordStateResourceUri(bloodOxygen.getAbnormal()), ivMeasureState,
                CloudImageLoader.normalDisplayImageOptions);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bloodOxygen
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        // The type label comes from the application string conversion, not from module.getName()
        // as in blood pressure.
        setText(tvMeasureType, CloudApplication.convertString(R.string.blood_oxygen));
        setText(tvMeasureValue, bloodOxygen.getOxygen() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.unit_per_cent));
        setText(tvMeasureRate, bloodOxygen.getRate() + "");
        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bloodOxygen.getMeasureUID());
    }

    /**
     * 填充动态血氧数据
     */
    private void fillBloodOxygenLongItem(UseLog useLog) {
        // Dynamic oxygen shows a fixed icon instead of an abnormal-state icon from the module.
        module = ModuleProxy.findModule("oxyl");
        final BloodOxygenLong bloodOxygenLong = (BloodOxygenLong) useLog
                .getEntity();
        ivMeasureState
                .setImageResource(R.drawable.ic_home_oxyl_dynamic);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bloodOxygenLong
                .getMeasureTime()));

        // Fixed bounds for getDuration, declared final so the anonymous Runnable can capture them.
        final int oxyStartValue = 0;
        final double oxyEndValue = 100;

        tvMeasureDuration.setVisibility(View.VISIBLE);
        // Duration, rate range and oxygen range are computed in a task posted to the view's queue,
        // so they are written after this bind returns; until then those views keep their earlier
        // text.
        tvMeasureDuration.post(new Runnable() {

            @Override
            public void run() {
                // The result is divided by 1000 before getHMS. For example, 3,725,400 becomes
                // 3725, because long division drops the remainder of 400.
                long time = bloodOxygenLong.getDuration(oxyStartValue,
                        oxyEndValue);
                tvMeasureDuration.setText(TestTimeUtils
                        .getHMS((int) (time / 1000)));
                tvMeasureRate.setText(context.getString(R.string.value_section,
                        bloodOxygenLong.getRateMin(), bloodOxygenLong.getRateMax()));
                tvMeasureValue.setText(context.getString(R.string.value_section,
                        bloodOxygenLong.getOxygenMin(), bloodOxygenLong.getOxygenMax()));
            }
        });

        setText(tvMeasureType, context.getString(R.string.blood_oxy_long));
        setText(tvMeasureUnitOne, context.getString(R.string.unit_per_cent));
        setText(tvMeasureUnitTwo, context.getString(R.string.heart_rate_unit));
        tvMeasureUID.setText(bloodOxygenLong.getMeasureUID());
    }

    /**
     * 填充血糖数据
     */
    private void fillBloodSugarItem(UseLog useLog) {
        // Blood sugar shows a single value, so the rate and second-unit fields are blanked to
        // clear text left by an earlier bind of this reused holder.
        module = ModuleProxy.findModule("bs");
        BloodSugar bloodSugar = (BloodSugar) useLog.getEntity();
        CloudImageLoader.getInstance().displayImage(
                module.getRecordStateResourceUri(bloodSugar.getAbnormal()), ivMeasureState,
                CloudImageLoader.normalDisplayImageOptions);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(bloodSugar
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        setText(tvMeasureType, CloudApplication.convertString(R.string.blood_sugar));
        setText(tvMeasureValue, bloodSugar.getSugarDisplay() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.bs_unit_mmol));
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(bloodSugar.getMeasureUID());
    }

    /**
     * 填充耳温数据
     */
    private void fillEarTemperatureItem(UseLog useLog) {
        module = ModuleProxy.findModule("et");
        EarTemperature earTemperature = (EarTemperature) useLog.getEntity();

        // Same icon pattern as blood pressure; like blood sugar, the rate fields are blanked
        // below.
        CloudImageLoader.getInstance().displayImage(
                module.getRecordStateResourceUri(earTemperature.getAbnormal()), ivMeasureState,
                CloudImageLoader.normalDisplayImageOptions);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(earTemperature
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        setText(tvMeasureType, CloudApplication.convertString(R.string.ear_temperature));
        setText(tvMeasureValue, earTemperature.getTemperatureDisplay() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.ear_temperature_unit));// 耳温的单位
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(earTemperature.getMeasureUID());
    }

    /**
     * 填充胎心数据
     */
    private void fillFetalHeartItem(UseLog useLog) {
        // Fetal heart shows a fixed heart icon and a visible duration; the value field carries the
        // min-to-max rate range.
        module = ModuleProxy.findModule("fh");
        FetalHeart fetalHeart = (FetalHeart) useLog.getEntity();
        ivMeasureState.setImageResource(R.drawable.ic_fhr_heart);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fetalHeart
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);
        // getMeasureDuration goes to getHMS directly, without the division by 1000 used for
        // dynamic oxygen.
        setText(tvMeasureDuration, TestTimeUtils.getHMS(fetalHeart
                .getMeasureDuration()));

        setText(tvMeasureType, CloudApplication.convertString(R.string.fetal_heart));
        setText(tvMeasureValue, context.getString(R.string.value_section,
                fetalHeart.getRateMin(), fetalHeart.getRateMax()));
        setText(tvMeasureUnitOne, context.getString(R.string.heart_rate_unit));// 添加胎心的速度单位
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(fetalHeart.getMeasureUID());
    }

    /**
     * 填充胎动数据
     */
    private void fillFetalMovementItem(UseLog useLog) {
        module = ModuleProxy.findModule("fm");
        FetalMovement fetalMovement = (FetalMovement) useLog.getEntity();

        // Fixed movement icon; the value field shows the average returned by getAvgFetal.
        ivMeasureState.setImageResource(R.drawable.ic_fhr_move);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fetalMovement
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.VISIBLE);
        setText(tvMeasureDuration, TestTimeUtils.getHMS(fetalMovement
                .getMeasureDuration()));

        setText(tvMeasureType, context.getString(R.string.fetal_moven));
        setText(tvMeasureValue, fetalMovement.getAvgFetal() + "");
        setText(tvMeasureUnitOne, context.getString(R.string.heart_movement_unit));
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        tvMeasureUID.setText(fetalMovement.getMeasureUID());
    }

    /**
     * 体重数据
     */
    private void fillWeightItem(UseLog useLog) {
        // Switches to the three-slot layout, undoing the reset fillItem does before dispatch, and
        // hides the name and pee-state labels.
        llnouls.setVisibility(View.GONE);
        llUls.setVisibility(View.VISIBLE);
        tvUlsName.setVisibility(View.GONE);
        tvpieType.setVisibility(View.GONE);

        module = ModuleProxy.findModule("weight");
        WeightEntity weight = (WeightEntity) useLog.getEntity();
        // This module call returns a drawable resource id, unlike the URI used by the image-loader
        // types.
        ivMeasureState.setImageResource(module.getRecordStateResourceId(weight.getAbnormal()));

        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(weight
                .getMeasureTime()));
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        // Slots two and three default to two spaces; slot three is replaced by BMI below when one
        // is available.
        setText(tvUlsItemName2, "  ");
        setText(tvUlsItemName3, "  ");
        setText(tvUlsItemValue2, "  ");
        setText(tvUlsItemValue3, "  ");
        ivRight.setVisibility(View.GONE);

        // All three value colors are set explicitly because a urinalysis bind may have left the
        // other color on these reused views.
        tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
        tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
        tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));

        setText(tvUlsItemName1, "体重体脂");
        tvMeasureUID.setText(weight.getMeasureUID());
        // BMI shows only when it is non-null and greater than zero. A value of 0 or -1.5 keeps the
        // blank slot, while 22.4 fills slot three.
        if (weight.getBMI() != null && !(weight.getBMI() <= 0)) {

            // With a BMI, the arrow is INVISIBLE when isInfoAllNUll is true and VISIBLE otherwise;
            // without a BMI it stays GONE from above.
            if (weight.isInfoAllNUll()) {
                ivRight.setVisibility(View.INVISIBLE);
            } else {
                ivRight.setVisibility(View.VISIBLE);
            }
            setText(tvUlsItemName3, "BMI");
            setText(tvUlsItemValue3, weight.getBMI() + "");
        }
        setText(tvUlsItemValue1, "" + weight.getWeight());
        setText(tvUlsUnit, "kg");
        setText(tvMeasureRate, "");
        setText(tvMeasureUnitTwo, "");
        setText(tvItemName, "");
        // Weight is the only type that writes this hidden field; the fixed code is stored as plain
        // text.
        tvHidenMeasureType.setText("268435457");

    }

    /**
     * 尿常规
     */
    private void fillUrineItem(UseLog useLog) {
        module = ModuleProxy.findModule("ua");
        Urinalysis urine = (Urinalysis) useLog.getEntity();
        llUls.setVisibility(View.VISIBLE);
        // The name is set while the view is hidden, and the pee-state text is cleared rather than
        // hidden.
        tvUlsName.setVisibility(View.GONE);
        rl_moudle_no_uls.setVisibility(View.GONE);
        tvUlsName.setText(UrinalysisModule.NAME);
        // fillItem later sets llShowDate from dateFlag, after this method returns, so this hide
        // does not decide the final state.
        llShowDate.setVisibility(View.GONE);
        tvpieType.setText("");
        ivRight.setVisibility(View.VISIBLE);
        setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(urine
                .getMeasureTime()));
        // The icon comes from UrinalysisModule's static mapping of the abnormal flag, not from the
        // module instance.
        int requireImageResId = UrinalysisModule.requireImageResId(urine.getAbnormal());
        ivMeasureState.setImageResource(requireImageResId);

        tvMeasureDuration.setText("");
        tvMeasureDuration.setVisibility(View.INVISIBLE);
        tvMeasureUID.setText(urine.getMeasureUID());
        setText(tvUlsUnit, "");

        // Up to three factors fill the three slots in list order. With fewer than three, the first
        // missing index throws, the error is printed, and the remaining slots stay cleared.
        tvUlsItemName1.setText("");
        tvUlsItemName2.setText("");
        tvUlsItemName3.setText("");
        tvUlsItemValue1.setText("");
        tvUlsItemValue2.setText("");
        tvUlsItemValue3.setText("");
        // A null list also throws inside the try, leaving all three slots blank. Entries past the
        // third are never read.
        try {
            List<Urinalysis.FactorItem> showAbnormalList = urine.getShowAbnormalList();
            Urinalysis.FactorItem factorItem = showAbnormalList.get(0);
            tvUlsItemName1.setText(factorItem.cname);
            tvUlsItemValue1.setText(factorItem.display);
            // State 1 gets the same color weight uses for its values; any other state value gets
            // the second color.
            if (factorItem.state == 1) {
                tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue1.setTextColor(Color.parseColor("#eb794e"));

            }
            factorItem = showAbnormalList.get(1);
            tvUlsItemName2.setText(factorItem.cname);
            tvUlsItemValue2.setText(factorItem.display);
            if (factorItem.state == 1) {
                tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue2.setTextColor(Color.parseColor("#eb794e"));
            }
            factorItem = showAbnormalList.get(2);
            tvUlsItemName3.setText(factorItem.cname);
            tvUlsItemValue3.setText(factorItem.display);
            if (factorItem.state == 1) {
                tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));
            } else {
                tvUlsItemValue3.setTextColor(Color.parseColor("#eb794e"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point for the adapter. A dateFlag of -1, the value of HIDDEN_SHOW_DATE, hides the date
     * header; any other value, including SHOW_DATE, shows it. position and totalCount only choose
     * the last-row divider.
     */
    public void fillItem(int dateFlag, UseLog useLog, int position, int totalCount) {

        // Resets the row to the standard layout first, since this holder may last have shown
        // weight or urinalysis; those two fill methods switch it back.
        llUls.setVisibility(View.GONE);
        llnouls.setVisibility(View.VISIBLE);
        switch (useLog.getType()) {
            case UseLog.TYPE_RECORD_BP:// 血压
                fillBloodPressureItem(useLog);
                break;
            case UseLog.TYPE_RECORD_OXY:// 血氧
                fillBloodOxygenItem(useLog);
                break;
            case UseLog.TYPE_RECORD_ET:// 耳温
                fillEarTemperatureItem(useLog);
                break;
            case UseLog.TYPE_RECORD_BS:// 血糖
                fillBloodSugarItem(useLog);
                break;
            case UseLog.TYPE_RECORD_WEIGHT:// 体重
                fillWeightItem(useLog);
                break;
            case UseLog.TYPE_RECORD_FH:// 胎心
                fillFetalHeartItem(useLog);
                break;
            case UseLog.TYPE_RECORD_FM:// 胎动
                fillFetalMovementItem(useLog);
                break;
            case UseLog.TYPE_RECORD_OXYL:// 动态血氧
                fillBloodOxygenLongItem(useLog);
                break;
            case UseLog.TYPE_RECORD_ULS:// 尿常规
                fillUrineItem(useLog);
                break;
            // Unrecognized types write no content; the layout reset and the steps below still run.
            default:
                break;
        }
        // 跳转到详情
        jump2DitalFragment();
        // For example, with a totalCount of 5, position 4 shows viewLast and positions 0 to 3 show
        // viewItem.
        if (position == totalCount - 1) {
            viewLast.setVisibility(View.VISIBLE);
            viewItem.setVisibility(View.GONE);
        } else {
            viewLast.setVisibility(View.GONE);
            viewItem.setVisibility(View.VISIBLE);
        }
        // Runs after the fill methods, so it also decides llShowDate for urinalysis rows.
        if (dateFlag == -1) {
            llShowDate.setVisibility(View.GONE);
            tvShowMeasureDay.setVisibility(View.GONE);
            tvShowMonth.setVisibility(View.GONE);
            tvDay.setVisibility(View.GONE);
        } else {
            llShowDate.setVisibility(View.VISIBLE);
            tvShowMeasureDay.setVisibility(View.VISIBLE);
            tvShowMonth.setVisibility(View.VISIBLE);
            tvDay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces any earlier listener on llMeasureData. On tap it passes the current UID text to the
     * module's toSingleDetail with false as the third argument, and with no module it only logs an
     * error.
     */
    private void jump2DitalFragment() {
        llMeasureData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String measureUID = tvMeasureUID.getText().toString();
                if (null != module) {
                    module.toSingleDetail(context, measureUID, false);
                } else {
                    Log.e(getClass().getSimpleName(), "未找到指定模块来填充viewholder显示。");
                }
            }
        });
    }

}
