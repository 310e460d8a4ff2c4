/*
 * Supplies one fragment for each stage of a measurement flow (initial, input, post-record,
 * measuring, result and connected), each built from a Bundle, and also returns the device and the
 * person being measured; AbstractMeasureProxy implements it with V as BluetoothFragment.
 */
package com.sellarel.cloud.base.controller.module.inf.measure;

import android.os.Bundle;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

public interface IMeasureFragmentProvider<V extends BluetoothFragment, T> {

	public V getInitView(Bundle mBundle);

	public V getInputView(Bundle bundle);

	public V getPostRecordView(Bundle bundle);

	public V getMeasureView(Bundle bundle);

	/**
	 * 请注意，此接口不是用来做绘图结果的呈现，而是用来出示测量的文字数据内容，所以不能用View单独表示，必须用Fragment
	 */
	public V getResultView(Bundle bundle);

	public V getConnectedView(Bundle b);

	public CloudDevice getMeasureDevice();

	public ContactPerson getMeasurePerson();

}
