package com.sellarel.cloud.datacenter.statistics;

import java.util.HashMap;
import java.util.List;

/**
 * 此接口用于描述统计
 */
public interface IStatistical<D> {
    /**
     * Only this type makes StatisticalFragment reset and re-accumulate its total and abnormal
     * counts while reading rows.
     */
    int ISTATISTICAL_TYPE_ALL = 0;

    /**
     * 根据时间区间和统计方式读取统计结果
     *
     * @param endTime   区间结束时间（秒）
     * @param startTime 相对结束时间向前偏移的秒数
     * @param type      统计方式：由常量形式来表述
     */
    List<HashMap<String, String>> readStatistical(long endTime, long startTime, int type);

    /**
     * 根据时间区间查询最小值
     */
    D queryMin(long endTime, long offset);

    /**
     * 根据时间区间查询最大值
     */
    D queryMax(long endTime, long offset);

    /**
     * 根据年查询统计
     */
    List<HashMap<String, String>> readStatListByYear(int year);

    /**
     * 根据年月查询统计
     */
    List<HashMap<String, String>> readStatListByMonth(int year, int month);

    /**
     * 根据年月查询最小值
     */
    D readYearMonthMin(int year, int month);

}
