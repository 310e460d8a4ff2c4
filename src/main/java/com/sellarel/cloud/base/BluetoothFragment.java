package com.sellarel.cloud.base;

import android.os.Message;

import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureHelper;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

/**
 * Base of the measuring screens. MeasureActivity hands the current one the device's replies
 * through handleMessage and calls popBackStack on back; the send methods command the host's device.
 */
public class BluetoothFragment extends BaseFragment {

	/**
	 * 512 connection state (arg1 the service's code), 513 device found (obj "name|address"), 514
	 * device data (arg1 command, arg2 status, obj detail), 515 relay ended, 1 device id (obj),
	 * 256/257/258 show, update and hide the list of found devices.
	 */
	public void handleMessage(Message msg) {
	}

	public void popBackStack() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * The user discarded the running measurement; screens that keep one delete it here.
	 */
	public void onDeleteFromUser() {
	}

	/**
	 * A null device means the host's.
	 */
	protected void sendStartDiscover(CloudDevice device) {
		MeasureHelper.getInstance().open(device != null ? device : hostDevice(), null);
	}

	protected void sendStartMeasureBroadCast(CloudDevice device) {
		MeasureHelper.getInstance().measure(device);
	}

	protected void sendStopMeasure() {
		MeasureHelper.getInstance().cancelMeasure(hostDevice());
	}

	protected void sendPauseMeasure() {
		MeasureHelper.getInstance().cancelMeasure(hostDevice());
	}

	private CloudDevice hostDevice() {
		return ((MeasureActivity) getActivity()).getDevice();
	}
}
