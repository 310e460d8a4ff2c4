/*
 * Pie legend entry whose fields are fixed after creation apart from its count. newInstance sets
 * all five fields at once, and setValue is the only way to change one afterwards, for example to
 * update the count after the entry is made.
 */
package com.sellarel.cloud.datacenter.statistics;

/**
 * 饼状图的一项图例：描述、扇形颜色、数量及其颜色，state为该项对应的测量状态。
 */
public class CloudPieLegend {

    private String description;
    private int color;
    private int value;
    private int valueColor;
    private int state;

    public static CloudPieLegend newInstance(String description, int color, int value, int valueColor, int state) {
        CloudPieLegend legend = new CloudPieLegend();
        legend.description = description;
        legend.color = color;
        legend.value = value;
        legend.valueColor = valueColor;
        legend.state = state;
        return legend;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValueColor() {
        return valueColor;
    }

    public int getState() {
        return state;
    }
}
