/*
 * Turns a Medication's dosing plan into one display string. getDoseStr starts with a frequency
 * phrase picked from the frequency code and then appends a dose summary. The first plan item's
 * week value decides the summary's form: a negative value lists doses by time of day, and any
 * other value lists them by weekday. When all doses are equal, either form collapses to a single
 * per-time dose phrase.
 */
package com.sellarel.medication.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.R;

import java.util.List;

public class DrugUtils {
    /**
     * The week name is taken from the resource array at cycle % 7; for example, cycle 9 gives
     * index 2. The array therefore needs at least seven entries, and a negative cycle yields a
     * negative index.
     */
    public static String getWeek(int cycle, Context context) {
        String[] week_strs = context.getResources().getStringArray(R.array.sa_medication_add_weeks);
        int index = cycle % 7;
        return week_strs[index];
    }

    /**
     * This is plain string concatenation of the Float's toString and the unit, so a dose of 2 with
     * unit "mg" gives "2.0mg", and a null dose gives "null" followed by the unit.
     */
    public static String getDoseAndUnit(Float dose, String unit) {
        return dose + unit;
    }

    /**
     * @return 周日2片
     */
    public static String getWeekSetting(MedicationAddPlanItem item, String unit, Context context) {
        String week_dose = getWeek(item.getWeek(), context);
        week_dose += getDoseAndUnit(item.getNum(), unit);
        return week_dose;
    }

    /**
     * Fills the every_time_dose resource with the dose's String.valueOf form and the unit; this is
     * used when all items share one dose.
     */
    public static String getEveryTimeUnit(Float dose, String unit, Context context) {
        return context.getString(R.string.every_time_dose, String.valueOf(dose), unit);
    }

    /**
     * With one item, or with all items at an equal dose, the result is a single per-time phrase.
     * Otherwise it joins one weekday-plus-dose entry per item with commas; for example, doses 1.0
     * and 2.0 give two entries with one comma between them.
     */
    public static String getWeekGroupSrt(List<MedicationAddPlanItem> mData, String unit, Context context) {
        if (mData == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        //一个元素的情况
        if (mData.size() == 1) {
            return getEveryTimeUnit(mData.get(0).getNum(), unit, context);
        }
        boolean same = true;
        for (int i = 1; i < mData.size(); i++) {
            MedicationAddPlanItem old = mData.get(i - 1);
            MedicationAddPlanItem newone = mData.get(i);
            // Doses are compared by their string forms, so 2.0 equals 2.0, and two null doses also
            // count as equal because both become "null".
            if (!TextUtils.equals(old.getNum() + "", newone.getNum() + "")) {
                same = false;
                break;
            }
        }
        if (same) {
            return getEveryTimeUnit(mData.get(0).getNum(), unit, context);
        }
        for (int i = 0; i < mData.size(); i++) {
            MedicationAddPlanItem week = mData.get(i);
            sb.append(getWeekSetting(week, unit, context));
            sb.append(",");
        }
        String s = sb.toString();
        // Each entry was followed by a comma, so only the final one is cut off.
        if (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * This works like getWeekGroupSrt, but a null or empty list returns "" up front. When doses
     * differ, entries are numbered by list position rather than labelled by weekday.
     */
    public static String getDayGroupSrt(List<MedicationAddPlanItem> mData, String unit, Context context) {
        if (mData == null || mData.isEmpty()) {
            return "";
        }
        //一个元素的情况
        if (mData.size() == 1) {
            return getEveryTimeUnit(mData.get(0).getNum(), unit, context);
        }
        //多个元素的情况
        boolean same = true;
        for (int i = 1; i < mData.size(); i++) {
            MedicationAddPlanItem old = mData.get(i - 1);
            MedicationAddPlanItem newone = mData.get(i);
            if (!TextUtils.equals(old.getNum() + "", newone.getNum() + "")) {
                same = false;
                break;
            }
        }

        if (same) {
            return getEveryTimeUnit(mData.get(0).getNum(), unit, context);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mData.size(); i++) {
            MedicationAddPlanItem time = mData.get(i);
            // The index i passed in is zero-based; getDayHowTimeStr adds 1, so the first item is
            // shown as time 1.
            sb.append(getDayHowTimeStr(i, time.getNum(), unit, context));
            sb.append(",");
        }
        String s = sb.toString();
        if (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * @return 第1次:2片
     */
    public static String getDayHowTimeStr(int index, Float dose, String unit, Context context) {
        // The index is shifted by one before formatting, so callers pass 0 for the first dose.
        return context.getString(R.string.how_many_times, "" + (index + 1), String.valueOf(dose), unit);
    }

    /**
     * A null unit becomes "" so that the helpers never append "null", and a plan with no items
     * gives "" with no frequency phrase at all.
     */
    public static String getDoseStr(Medication medication, Context context) {
        String unit = medication.getUnit();
        if (unit == null) {
            unit = "";
        }
        List<MedicationAddPlanItem> mData = medication.getSetting();
        if (mData == null || mData.isEmpty()) {
            return "";
        }

        int frequency = medication.getFrequency();
        String groupSetting = "";
        // Codes 1 to 4 are formatted with the count itself, code 5 uses a resource string, and
        // codes 6 to 18 use fixed literals. Any other code leaves groupSetting empty, so the
        // result then begins with the comma added below.
        switch (frequency) {
            case 1:
            case 2:
            case 3:
            case 4:
                groupSetting = context.getString(R.string.every_day_times, String.valueOf(frequency));
                break;
            case 5:
                groupSetting = context.getString(R.string.two_day_one_time);
                break;
            case 6:
                groupSetting = "每小时一次";
                break;
            case 7:
                groupSetting = "每2小时一次";
                break;
            case 8:
                groupSetting = "每3小时一次";
                break;
            case 9:
                groupSetting = "每4时一次";
                break;
            case 10:
                groupSetting = "每6时一次";
                break;
            case 11:
                groupSetting = "每8时一次";
                break;
            case 12:
                groupSetting = "每12时一次";
                break;
            case 13:
                groupSetting = "每周一次";
                break;
            case 14:
                groupSetting = "每周两次";
                break;
            case 15:
                groupSetting = "每周三次";
                break;
            case 16:
                groupSetting = "两周一次";
                break;
            case 17:
                groupSetting = "每三周一次";
                break;
            case 18:
                groupSetting = "每四周一次";
                break;
        }
        // Only the first item's week is checked, so a list is expected to be either all day-based
        // (negative week) or all weekday-based.
        int week = mData.get(0).getWeek();
        if (week < 0) {
            groupSetting += "," + getDayGroupSrt(mData, unit, context);
        } else {
            groupSetting += "," + getWeekGroupSrt(mData, unit, context);
        }
        return groupSetting;
    }
}
