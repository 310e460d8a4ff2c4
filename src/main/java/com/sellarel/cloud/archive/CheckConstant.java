/*
 * Integer codes for the three kinds of medical sheet passed between the check list screens.
 */
package com.sellarel.cloud.archive;

public class CheckConstant {
    /**
     * 检验单分类
     */
    public static final int TYPE_INSPECTION_SHEET = 1;
    public static final int TYPE_CHECK_LIST = 2;
    public static final int TYPE_PATHOLOGY = 3;

}
