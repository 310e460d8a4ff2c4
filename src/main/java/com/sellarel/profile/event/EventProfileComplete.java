package com.sellarel.profile.event;

/**
 * 点击提交：ProfileFragment收到后提交问卷。
 */
public class EventProfileComplete {
}
