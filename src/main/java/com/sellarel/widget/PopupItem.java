package com.sellarel.widget;

import java.io.Serializable;

/**
 * 弹窗初始化数据的封装。
 *
 */
public interface PopupItem extends Serializable {
    /**
     * 弹窗条目id。
     *
     * @return 条目id
     */
    int getId();

    /**
     * 弹窗条目名称。
     *
     * @return 条目名称
     */
    String getName();

    /**
     * 弹窗需要传递的数据。
     *
     * @return 数据
     */
    String getData();

    /**
     * 获取条目額外的值。
     *
     * @return 条目值
     */
    String getValue();

    /**
     * 条目是否不可选中(唯一显示)。
     *
     * @return 是否不可选中(唯一显示)
     */
    boolean isDisable();

}
