/*
 * Immutable name-and-content pair that extends BaseObservable but has nothing to notify, since
 * both fields are final.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;

/**
 * 周报中的一项：名称与内容。
 */
public class WeeklyDetailItem extends BaseObservable {

    private final String name;
    private final String content;

    public WeeklyDetailItem(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
