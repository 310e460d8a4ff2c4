package com.sellarel.subscribe.bean;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 消息列表排序
 */

public class GeneralComparator implements Comparator<Message> {
    @Override
    public int compare(Message o1, Message o2) {
        // Null messages, empty reply times and identical strings all compare equal, and that check
        // runs before any parsing.
        if (o1 == null
                || o2 == null
                || TextUtils.isEmpty(o1.getReplyTime())
                || TextUtils.isEmpty(o2.getReplyTime())
                || TextUtils.equals(o1.getReplyTime(), o2.getReplyTime())) {
            return 0;
        }
        // Reply times are compared as numbers, not text, so "9" sorts before "10". The order is
        // ascending.
        if (Long.valueOf(o1.getReplyTime()) > Long.valueOf(o2.getReplyTime())) {
            return 1;
        } else {
            return -1;
        }
    }
}
