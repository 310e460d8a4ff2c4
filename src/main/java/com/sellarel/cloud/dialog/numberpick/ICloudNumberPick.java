/*
 * Contract for a number-pick page: set its range, label and click handling, then read the chosen
 * value back.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.view.View;

public interface ICloudNumberPick {

	public void setNumberPickInfo(int Min, int Max, int current);

	public void setRightText(String text);

	public void setItemOnclick(View.OnClickListener listener);

	public Object getSureValue();

}
