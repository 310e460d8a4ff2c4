package com.sellarel.subscribe.bean;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 消息列表排序
 */

public class GeneralComparator implements Comparator<Message> {
    @Override
    public int compare(Message o1, Message o2) {
        // Null messages and empty reply times sort first and compare equal to each other; identical
        // strings compare equal. These checks run before any parsing.
        boolean empty1 = o1 == null || TextUtils.isEmpty(o1.getReplyTime());
        boolean empty2 = o2 == null || TextUtils.isEmpty(o2.getReplyTime());
        if (empty1 || empty2) {
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        if (TextUtils.equals(o1.getReplyTime(), o2.getReplyTime())) {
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
