package com.sellarel.mcloud.event;

/**
 * rx 接口返回的会话错误（令牌失效、被踢），按 {@link EventLogout} 处理。
 */
public class SessionEvent extends EventLogout {
}
