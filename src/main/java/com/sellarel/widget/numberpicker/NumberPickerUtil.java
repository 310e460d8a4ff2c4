package com.sellarel.widget.numberpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Dialogs that pick a whole number, or a number with one decimal from two wheels.
 */
public class NumberPickerUtil {

	public interface onDialogChooseListener {

		/**
		 * @param value the number picked, as text: "65" or "65.5"
		 */
		void onConfirm(Object value);

		void onCancel();
	}

	public static void showNumberPicker(Context context, int current, int min, int max, String title, String unit,
			onDialogChooseListener listener) {
		show(context, title, unit, listener, picker(context, min, max, current), null);
	}

	public static void showDivideNumberPicker(Context context, int current, int min, int max, int decimalCurrent,
			int decimalMin, int decimalMax, String title, String unit, onDialogChooseListener listener) {
		showDivideNumberPicker(context, current, min, max, decimalCurrent, decimalMin, decimalMax, null, null, title,
				unit, listener);
	}

	/**
	 * With lowest and highest ({whole, decimal}) the value confirmed is kept between them.
	 */
	public static void showDivideNumberPicker(Context context, int current, int min, int max, int decimalCurrent,
			int decimalMin, int decimalMax, final int[] lowest, final int[] highest, String title, String unit,
			final onDialogChooseListener listener) {
		final NumberPicker whole = picker(context, min, max, current);
		final NumberPicker decimal = picker(context, decimalMin, decimalMax, decimalCurrent);
		show(context, title, unit, new onDialogChooseListener() {

			@Override
			public void onConfirm(Object value) {
				int[] picked = { whole.getValue(), decimal.getValue() };
				int[] bound = lowest != null && compare(picked, lowest) < 0 ? lowest
						: highest != null && compare(picked, highest) > 0 ? highest : picked;
				listener.onConfirm(bound[0] + "." + bound[1]);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		}, whole, decimal);
	}

	private static int compare(int[] value, int[] bound) {
		return value[0] != bound[0] ? value[0] - bound[0] : value[1] - bound[1];
	}

	private static NumberPicker picker(Context context, int min, int max, int current) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(current);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	private static void show(Context context, String title, String unit, final onDialogChooseListener listener,
			final NumberPicker whole, final NumberPicker decimal) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(whole);
		if (decimal != null) {
			layout.addView(label(context, "."));
			layout.addView(decimal);
		}
		layout.addView(label(context, unit));
		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm(decimal == null ? String.valueOf(whole.getValue())
								: whole.getValue() + "." + decimal.getValue());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(16, 0, 16, 0);
		return label;
	}
}
