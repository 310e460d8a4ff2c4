/*
 * Two mutable static ECG flags shared by the whole process.
 */
package com.sellarel.cloud.measure.electrocardiogram;

public class EcgConfig {

    public static boolean bShortChannel = true;

    public static boolean bSupportRefetchVRG = false;
}
