/*
 * Sorts an account holder into newborn, child or adult from the birthday and maps each group to a
 * pair of limit values. getLimite calls getAgeType, which checks the age in days first and then
 * defers to getIsChild, whose 14-year cutoff compares formatted date strings. A missing account or
 * birthday falls back to the adult pair.
 */
package com.sellarel.cloud.measure.electrocardiogram.utils;

import android.util.Log;

import com.sellarel.framework.data.bean.Account;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 判断一个账户的类别
 * 
 */
public class Recognizer {

    public enum AgeType {
        NEONATE, // 新生儿
        CHILD, // 儿童
        ADULT // 成人
    }

    /**
     * <p>
     * 功能：接受生日日期，返回对应的年龄类型<br>
     * <p>
     * 
     * @param birthDay
     * @return
     */
    public static AgeType getAgeType(Date birthDay) {


        // The long division truncates before conversion to float, so age is counted in whole days:
        // 27 days and 23 hours gives 27 and still counts as a newborn.
        float result = (System.currentTimeMillis() - birthDay.getTime()) / 86400000;

        Log.d("Recognizer", "\u5e74\u9f84\u7684\u5929\u6570\uff1a" + result);

        
        // 年龄的天数，如果小于等于27 则直接判断为新生儿 ，否则需要对其进行判断 。未知的情况默认按照成人来识别

        if (result <= 27) {
            return AgeType.NEONATE;
        }
        // Reached only from day 28 on; a birthday on or after the same calendar date 14 years ago
        // gives CHILD.
        if (getIsChild(birthDay)) {
            return AgeType.CHILD;
        }
        return AgeType.ADULT;
    }

    /**
     * 
     * <p>
     * 功能：根据账户生日获取上下限定值<br>
     * <p>
     * 
     * @param account
     * @return
     */
    public static float[] getLimite(Account account) {

        // Index 0 holds the upper limit and index 1 the lower, as the adult fallback of 120 and 50
        // shows.
        float[] result = new float[2];
        // 根据用户生日(getBirthDay)获取用户年龄
        if (account == null || account.getBirthday() == null) {
        	result[0] =120f;
        	result[1] =50f;
        } else {
            Log.d("Recognizer", "\u5224\u65ad\u540e\u7684\u7c7b\u522b\uff1a" + getAgeType(account.getBirthday()));
            switch (getAgeType(account.getBirthday())) {
                case NEONATE:
                    // 参数为新生儿(28天以内)时
                    result[0] = 200;
                    result[1] = 100;

                    break;
                case CHILD:
                    // 参数为儿童([29天-约14岁)时）
                    result[0] = 160;
                    result[1] = 75;
                    break;
                case ADULT:
                	// 参数为成人时([约14岁-))
                    result[0] = 120;
                    result[1] = 50;
                    break;
            }
        }
        return result;
    }

    /**
     * <p>
     * 功能：判断用户是否是儿童<br>
     * <p>
     * 
     * @param birthDay
     * @return
     */
    public static boolean getIsChild(Date birthDay) {
    	//birthDay 为null 的情况
    	if( birthDay!=null){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // 14年前
        cal.add(Calendar.YEAR, -14);
        Date oldDate = cal.getTime();
        String oldDateStr = getDate(oldDate);// 当前日期14年前日期
        String birthdayStr = getDate(birthDay);
        // yyyy-MM-dd strings are zero-padded, so their lexical order equals date order; a birthday
        // exactly 14 years ago still counts as a child.
        return (oldDateStr.compareTo(birthdayStr) <= 0) ? true : false;
         }
 		return false;
    	
    }

    /**
     * <p>
     * 功能：获取日期yyyy-MM-dd 格式字符串<br>
     * <p>
     * 
     * @param date
     * @return
     */
    public static String getDate(Date date) {
        // A new formatter on every call, because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
