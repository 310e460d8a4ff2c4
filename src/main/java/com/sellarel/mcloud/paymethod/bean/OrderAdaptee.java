/*
 * Declares a single conversion that turns the implementing object into an Order.
 */
package com.sellarel.mcloud.paymethod.bean;

import com.sellarel.mcloud.data.bean.java.Order;

public interface OrderAdaptee {
    Order convert();
}
