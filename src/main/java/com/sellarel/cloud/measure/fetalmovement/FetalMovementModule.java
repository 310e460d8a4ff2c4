/*
 * Registers the fetal movement measuring module with the cloud framework. It builds its
 * controller, fills in the display info and a default specification, and sends data-center and
 * single-detail requests to MeasureDataActivity, which asks this module for the matching
 * fragments. Static helpers format elapsed seconds as hh:mm:ss and do date arithmetic: parse
 * yyyy-MM-dd to midnight, step back nine months and seven days, and count whole days between two
 * calendars. Share pages are built only for the single detail and the list; the other page kinds
 * return null.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementController;
import com.sellarel.cloud.measure.fetalmovement.proxy.FetalMovementProxy;
import com.sellarel.cloud.measure.fetalmovement.share.internal.FetalMovementListPage;
import com.sellarel.cloud.measure.fetalmovement.share.internal.FetalMovementPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FetalMovementModule extends CloudMeasureModule<FetalMovementController> {

    public static final String DOWNLOAD_LINK = "www.vendor-download.example";

    public static final int CATEGORY = 0;

    public static final int ORDER_IN_CATEGORY = 4;

    public static final MCloudDevice DEVICE = MCloudDevice.FM;

    @Override
    protected FetalMovementController createCacheController() {
        // The controller is linked back to this module before it is returned, so it can reach the
        // module from its first use.
        FetalMovementController currentModuleController = new FetalMovementController();
        currentModuleController.setModuleAttached(this);
        return currentModuleController;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_fetal_movement_doppler);
        setIntroduce(R.string.module_fetaldoppler_description);
        setDrawable(R.drawable.monitor_ic_fetal_movement);
        setAllowGegua(false);
        setPublic(true);
        setCheckedBackground(R.drawable.selector_device_fetalmovement);
        setDisplayDrawable(R.drawable.icon_fetalmovement);
        setOnlyItemId(6);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // An existing specification object is reused, so calling this again overwrites the same
        // fields rather than building a second object.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
        mDefaultSpecification.setModuleID(DEVICE.getId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setClassName(FetalMovementModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // The status is HIDDEN, while the extra attributes below still flag the module for default
        // install, homepage display and uninstalling.
        mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);
        mDefaultSpecification.setSetting("1");
        mDefaultSpecification.putExtraAttribute("default_install", "true");
        mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
        mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    /**
     * <p>将秒数格式化为 时:分:秒，超过一天的部分舍去</p>
     */
    public static String getDisplayTextFromSecond(int second) {
        int hour = 0;
        int minute = 0;

        // Whole days are dropped first, and the remainder is then split like the shorter cases.
        // For example 90061 seconds (one day plus 3661) gives lastTime 3661, hour 1, lastTimes 61,
        // minute 1, second 1, so the result is "01:01:01".
        if (second >= 3600 * 24) {
            int lastTime = second % (3600 * 24);
            if (lastTime >= 3600) {
                hour = lastTime / 3600;
                int lastTimes = lastTime % 3600;
                if (lastTimes >= 60) {
                    minute = lastTimes / 60;
                }
                second = lastTimes % 60;
            } else {
                if (lastTime >= 60) {
                    minute = lastTime / 60;
                }
                second = lastTime % 60;
            }
        } else if (second >= 3600) {
            hour = second / 3600;
            int lastTime = second % 3600;
            if (lastTime >= 60) {
                minute = lastTime / 60;
            }
            second = lastTime % 60;
        } else {
            if (second >= 60) {
                minute = second / 60;
            }
            second = second % 60;
        }
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    /**
     * <p>0 到 9 之间的数字补零为两位</p>
     */
    public static String unitFormat(int i) {
        // Values of 10 or more are returned unchanged, so 100 hours stays "100" rather than being
        // cut to two digits.
        if (i >= 0 && i < 10) {
            return "0" + Integer.toString(i);
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * <p>
     * 字符串转化成日期
     * </p>
     *
     * @param date 格式为2013-02-04
     * @return 当天零点的日期，解析失败时为 null
     */
    public static Calendar paseDate(String date) {
        Calendar calender = null;
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 2013-02-30 rolls
        // over into March instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(date);
            calender = Calendar.getInstance();
            calender.setTimeInMillis(d.getTime());
            // Calling set with six fields keeps the parsed day and forces the hours, minutes and
            // seconds to zero. The milliseconds are already zero because the pattern has no time
            // part.
            calender.set(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The method returns null when parsing throws, so callers must check the result before
        // using it.
        return calender;
    }

    /**
     * <p>
     * 将日期减去 9 个月零 7 天，直接修改并返回传入的对象
     * </p>
     */
    public static Calendar dateConfinement(Calendar calender) {
        // Calendar is lenient, so negative month or day values roll back across month and year
        // boundaries. For example 2013-10-20 becomes set(2013, 0, 13), which is 2013-01-13. Only
        // year, month and day are set, so the time of day stays as it was, and the caller's object
        // is changed in place.
        calender.set(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH) - 9, calender.get(Calendar.DAY_OF_MONTH) - 7);
        return calender;
    }

    /**
     * <p>
     * 计算出两个日期之间的相隔天数
     * </p>
     *
     * @param beforCalendar
     * @param afterCalendar
     * @return afterCalendar 早于 beforCalendar 时为 -1
     */
    public static int nowGestDay(Calendar beforCalendar, Calendar afterCalendar) {
        // The gap is measured in milliseconds, so the time of day counts too. A 36-hour gap is 1.5
        // days and Math.round turns it into 2.
        long time = afterCalendar.getTimeInMillis() - beforCalendar.getTimeInMillis();
        int day;
        if (time < 0) {
            day = -1;
        } else {
            // This writes the raw millisecond difference to standard output before the rounding
            // step.
            System.out.println(time);
            // The millisecond difference is rounded to whole days, so a 10-day gap gives 10.
            day = (int) Math.round(time / (24.0 * 60 * 60 * 1000));//天数
        }
        return day;
    }

    @Override
    public int getRecordStateResourceId(int resultState) {
        // This overload returns the same drawable for every result state.
        return R.drawable.ic_fhr_move;
    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUID, boolean goBackToDataCenter) {
        MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, measureUID, this);
    }

    @Override
    public Fragment obtainSingleDetail(String measureUID) {
        Fragment fragment = new FetalMovementResultDetailsFragment();
        // The "measureUID" argument is attached only when an id is given. A null id yields a
        // fragment with no arguments bundle at all.
        if (measureUID != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", measureUID);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        Fragment fragment = new FetalMovementHistoryListFragment();
        // Retaining the instance keeps this fragment alive across configuration changes such as
        // rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new FetalMovementPage(context);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        // Monthly, recent, data-detail, stat and table share pages are not offered for this
        // module, so each of them returns null.
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return new FetalMovementListPage(context);
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    public String makeDataProviderTag() {
        // This short tag names this module's data provider.
        return "fm";
    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        // The proxy is built from the inherited device field, which is set to DEVICE when the
        // module info is initialised.
        AbstractMeasureProxy<?> proxy = new FetalMovementProxy(device);
        return proxy;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData baseMeasureData) {
        // Unlike the int overload above, a lookup by measurement record returns 0 instead of a
        // drawable.
        return 0;
    }

    @Override
    public String getRecordStateResourceUri(int resultState) {
        // No resource URI exists for any result state, so callers get null.
        return null;
    }


}
