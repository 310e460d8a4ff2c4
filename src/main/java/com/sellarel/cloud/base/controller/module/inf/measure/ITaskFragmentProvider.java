/*
 * Deprecated, serializable contract that builds a task-detail fragment from a Bundle for one
 * device.
 */
package com.sellarel.cloud.base.controller.module.inf.measure;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * 为每位设备添加任务Detail信息
 */
@Deprecated
public interface ITaskFragmentProvider<V extends Fragment> extends Serializable {

	public V getTaskDetailFragment(Bundle bundle);

}
