/*
 * Hit-testing helper that finds the plotted point under a touch. getSelectPoint scans the list in
 * order and returns the first point whose Euclidean distance from the click, computed by
 * getDistance, is under 0.6. It returns null when either argument is null or no point is that
 * close.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.graphics.PointF;

import java.util.List;

/**
 * 点位计算
 */
public class PointUtils {

    /**
     * 返回与click坐标临近的点坐标
     *
     * @param click  ，用户点击的坐标
     * @param points ，绘制的坐标点数列
     * @return 返回于坐标点的坐标值
     */
    public static PointF getSelectPoint(PointF click, List<PointF> points) {
        if (points == null || click == null) return null;
        for (int i = 0; i < points.size(); i++) {
            /* 因为点击的时候无法刚刚好选到一个坐标，故需要选择临近的点 */
            if (getDistance(click, points.get(i)) < 0.6) {
                return points.get(i);
            }
        }
        return null;
    }

    /**
     * 返回两点之间的距离
     */
    public static double getDistance(PointF p1, PointF p2) {
        return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
    }


}
