/*
 * Builds dialogs around number-pick pages and plain warning prompts. The number-pick methods get a
 * page from ProxyFactory, configure it through CloudNumberPickDialogPage.Builder and place its
 * view in an AlertDialog. The positive button reads getSureValue and passes it to the listener,
 * and the negative button calls exit(). Every method except the static showWarnDialog returns its
 * dialog unshown, so the caller must call show(). showDoubleNumberPicker maps a float range onto
 * integer picker steps so the user can choose decimal values.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import com.sellarel.cloud.dialog.CloudNumberPickDialogFactory;
import com.sellarel.cloud.dialog.ProxyFactory;
import com.sellarel.mcloud.kidney.R;

public class NumberPickDialogUtil {

	private NormalNumberPickDialogPage dialogpage;

	/**
	 * Button callbacks for warning dialogs; showCustomWarnDialog wires sure() to the positive
	 * button and exit() to the negative one.
	 */
	public static interface WarnDialogListener {

		public void sure();

		public void exit();

	}

	public static interface NumberPickDialogListener {

		/**
		 * 
		 * @param value
		 *            返回数字选择器的当前值
		 */
		public void sure(Object value);

		public void exit();

	}

	/**
	 * Shows at once a cancelable Dialog in the mystyle theme, not closed by touches outside it,
	 * whose content is a number-pick page from the factory.
	 */
	public static void showWarnDialog(Context cxt, String cancelMsg,
			String content, Drawable drawable, String sureText, String exitText,
			WarnDialogListener listener) {

		CloudNumberPickDialogPage dialogpage = (CloudNumberPickDialogPage) ProxyFactory
				.getFactory(30).createDetailPage(
						cxt, CloudNumberPickDialogFactory.NORMAL_NUMBER_TYPE);

		new CloudNumberPickDialogPage.Builder(dialogpage);

		Dialog dialog = new Dialog(cxt, R.style.mystyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(dialogpage.getView());
		// TYPE_SYSTEM_ALERT makes this a system-level window rather than one tied to an activity,
		// and the platform requires the system alert window permission for it.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

	}

	/**
	 * Supplies the body view for showCustomWarnDialog; it is called once while that dialog is
	 * built.
	 */
	public static interface SetBodyView {

		public View setNumberPickView();

	}

	/**
	 * Builds a non-cancelable message dialog titled cancelMsg with content as its body; the
	 * negative button calls listener.exit().
	 */
	public Dialog showWarnDialog(Context cxt, final WarnDialogListener listener,
			String cancelMsg, String content, String sureText, String exitText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setMessage(content);
		builder.setTitle(cancelMsg);
		builder.setCancelable(false);
		builder.setPositiveButton(sureText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		builder.setNegativeButton(exitText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.exit();
			}
		});
		return builder.create();
	}

	/**
	 * Builds a non-cancelable dialog titled cancelMsg around a picker ranging from Min to Max that
	 * starts at current, with rightText shown in the page's label.
	 */
	public static Dialog showNumberPickDialog(Context cxt,
			final NumberPickDialogListener listener, int Min, int Max,
			int current, String rightText, String cancelMsg, String sureText,
			String exitText) {

		final CloudNumberPickDialogPage numberPickDialogPage = (CloudNumberPickDialogPage) ProxyFactory
				.getFactory(30).createDetailPage(
						cxt, CloudNumberPickDialogFactory.NORMAL_NUMBER_TYPE);
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		new CloudNumberPickDialogPage.Builder(numberPickDialogPage)
				.addNumpickInfo(Min, Max, current).addRightText(rightText)
				.build();
		builder.setTitle(cancelMsg);
		builder.setView(numberPickDialogPage.getView());
		builder.setCancelable(false);
		builder.setPositiveButton(sureText, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				// The value is read only when the button is pressed, so it reflects the user's
				// last choice; AlertDialog dismisses itself after this handler returns.
				Object value = numberPickDialogPage.getSureValue();
				listener.sure(value);
			}
		});

		builder.setNegativeButton(exitText, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				listener.exit();
			}
		});

		return builder.create();
	}

	/**
	 * Lets the user pick decimals from startf to endf in steps of 1/base by scaling both bounds by
	 * base into integer picker positions. It returns null when context is null.
	 */
	public static Dialog showDoubleNumberPicker(Context context, int Min,
			float startf, float endf, String cancelMsg, String rightText,
			final float base, final NumberPickDialogListener listener) {
		
		if (context != null) {

		final CloudNumberPickDialogPage numberPickDialogPage = (CloudNumberPickDialogPage) ProxyFactory
				.getFactory(30).createDetailPage(
						context,
						CloudNumberPickDialogFactory.NORMAL_NUMBER_TYPE);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Min serves as the starting position in scaled steps, not as a bound: with base 10, a Min
		// of 15 starts on 1.5.
		final int Max = Min;
		// The casts truncate toward zero; with startf 1.0, endf 2.0 and base 10, start is 10 and
		// end is 20.
		final int start = (int) (startf * base);
		final int end = (int) (endf * base);
		// There is one label per position, so the example gives 11 entries: "1.0", "1.1" and so on
		// up to "2.0".
		final String[] displayedValues = new String[end - start + 1];
		for (int i = 0; i < displayedValues.length; i++) {
			displayedValues[i] = (float) (start + i) / base + "";
		}
		new CloudNumberPickDialogPage.Builder(numberPickDialogPage)
				.addNumpickInfo(start, end, Max).addRightText(rightText)
				.build();

		builder.setTitle(cancelMsg);
		builder.setView(numberPickDialogPage.getView());
		builder.setCancelable(false);
		// Button texts are fixed here, whereas the other builders take them as arguments.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				// The picker position minus start indexes the labels, so position 15 in the
				// example returns "1.5".
				Integer value = (Integer) numberPickDialogPage.getSureValue();
				// value为0.0为基础值的步数，start为radio基础值的步数
				String result = displayedValues[value - start];
				listener.sure(result);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				listener.exit();
			}
		});

		return builder.create();

	}
	// Reached only when context is null, so callers must handle a null dialog.
	return null;

	}

	/**
	 * Builds a non-cancelable dialog whose body comes from setBodyView; the positive button calls
	 * listener.sure() and the negative button calls listener.exit().
	 */
	public Dialog showCustomWarnDialog(Context cxt,
			final SetBodyView setBodyView, final WarnDialogListener listener,
			String cancelMsg, String sureText, String exitText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setView(setBodyView.setNumberPickView());
		builder.setCancelable(false);

		builder.setPositiveButton(sureText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.sure();
			}
		});

		builder.setNegativeButton(exitText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.exit();
			}
		});
		return builder.create();
	}

}
