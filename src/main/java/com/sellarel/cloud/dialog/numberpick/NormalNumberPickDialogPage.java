/*
 * Number-pick page that chooses between two layouts by platform API level: the framework
 * NumberPicker from API 11 up, or a backport widget below that. The constructor inflates the
 * matching layout. setNumberPickInfo finds and configures the picker inside that layout, and
 * getSureValue reads the value from the same picker. Both picker fields stay null until
 * setNumberPickInfo runs, so it must be called before getSureValue.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.widget.numberpicker.NumberPicker;

public class NormalNumberPickDialogPage extends CloudNumberPickDialogPage {

	private View contentView;
	/**
	 * Only the picker that matches the inflated layout is ever assigned on a given device.
	 */
	private NumberPicker backPortPicker;
	private android.widget.NumberPicker picker;

	public NormalNumberPickDialogPage(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= 11) {
			contentView = View.inflate(context, R.layout.dialog_number_picker,
					null);
		} else {
			contentView = View.inflate(context,
					R.layout.dialog_number_picker_backport, null);
		}
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void prepareData() {

	}

	@SuppressLint("NewApi")
	@Override
	public void setNumberPickInfo(int min, int max, int current) {
		if (Build.VERSION.SDK_INT >= 11) {
			picker = (android.widget.NumberPicker) contentView
					.findViewById(R.id.num_picker);
			picker.setMinValue(min);
			picker.setMaxValue(max);
			picker.setFocusable(true);
			picker.setFocusableInTouchMode(true);
			// The value is set after the range so the framework picker holds it within the new min
			// and max.
			picker.setValue(current);
		} else {
			backPortPicker = (NumberPicker) contentView
					.findViewById(R.id.backport_numberpicker);
			backPortPicker.setRange(min, max);
			backPortPicker.setFocusable(true);
			backPortPicker.setFocusableInTouchMode(true);
			backPortPicker.setCurrent(current);
		}
	}

	@Override
	public void setRightText(String text) {
		TextView textView = (TextView) contentView.findViewById(R.id.tv_right);
		textView.setText(text);
	}

	@Override
	public void setItemOnclick(View.OnClickListener listener) {

	}

	@SuppressLint("NewApi")
	@Override
	public Object getSureValue() {
		if (Build.VERSION.SDK_INT >= 11) {
			// The int is boxed to an Integer, which callers such as showDoubleNumberPicker cast
			// back.
			return picker.getValue();
		} else {
			return backPortPicker.getCurrent();
		}
	}

}
