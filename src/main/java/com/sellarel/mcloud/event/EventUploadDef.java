/*
 * Immutable event whose final field holds an attachment upload's state.
 */
package com.sellarel.mcloud.event;

/**
 * 附件上传的状态：1 上传中，其他为已结束。
 */
public class EventUploadDef {

	public final int state;

	public EventUploadDef(int state) {
		this.state = state;
	}
}
