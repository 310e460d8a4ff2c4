/*
 * Adapts an InternalOrder to the payment library's Order. Each convert call copies its seven
 * fields into a new Order, so later changes to the wrapped order appear in the next conversion.
 */
package com.sellarel.subscribe.bean;

import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.paymethod.bean.OrderAdaptee;

public class OrderConverter implements OrderAdaptee{

	private InternalOrder adaptee;
	
	public OrderConverter(InternalOrder adaptee){
		this.adaptee=adaptee;
	}
	
	@Override
	public Order convert() {
		// A null wrapped order yields null, not an empty Order.
		if (adaptee == null) return null;

		Order order = new Order();
		order.setData(adaptee.getData());
		order.setSignData(adaptee.getSignData());
		order.setPayType(adaptee.getPayType());
		order.setPrice(adaptee.getPrice());
		order.setTradeId(adaptee.getTradeId());
		order.setType(adaptee.getType());
		order.setAccessToken(adaptee.getAccessToken());
		return order;
	}

}
