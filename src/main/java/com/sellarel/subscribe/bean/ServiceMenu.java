/*
 * Serializable bean for one service with read-only accessors and no setters in this class; the two
 * TYPE constants name values that type can be compared with.
 */
package com.sellarel.subscribe.bean;

import java.io.Serializable;

/**
 * 服务号的一项服务：名称、类型与价格
 */
public class ServiceMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_GUIDANCE = "guidance";
    public static final String TYPE_PHONE = "phone";

    /**
     * 价格项，price为金额文本
     */
    public static class PriceItem implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as text rather than as a number.
         */
        public String price;
    }

    private String name;
    private String type;
    private int typeId;
    private PriceItem priceItem;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public PriceItem getPriceItem() {
        return priceItem;
    }
}
