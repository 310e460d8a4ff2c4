/*
 * Dialog for entering a top-up amount, assembled by the nested Builder. create inflates the
 * layout, attaches an input filter to the amount field, and wires the confirm and cancel buttons
 * to the caller's listeners. getPlay reads the field that create stored, so it works only after
 * create has run.
 */
package com.sellarel.cloud.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sellarel.mcloud.kidney.R;

/**
 * 充值对话框：输入充值金额，按钮由调用者设置（按下时对话框不自动关闭）。
 */
public class PayDialog extends Dialog {

	/**
	 * 接收输入的金额
	 */
	public interface Play {
		void play(String amount);
	}

	public PayDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private EditText amount;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * 把输入的金额交给play；没有输入或不是数字时为null。
		 */
		public void getPlay(Play play) {
			String text = amount.getText().toString();
			try {
				// The text is parsed only to check its format and is then passed on unchanged, so
				// "12.5" is handed over as "12.5". An empty field fails the parse and yields null.
				Float.parseFloat(text);
			} catch (NumberFormatException e) {
				text = null;
			}
			play.play(text);
		}

		public PayDialog create() {
			final PayDialog dialog = new PayDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
			amount = (EditText) view.findViewById(R.id.et_money);
			amount.setFilters(new InputFilter[] { new EditInputFilter() });
			// Each button passes the dialog and the standard Dialog button constant, so one shared
			// listener can tell which button was pressed from its which argument.
			bind(dialog, (Button) view.findViewById(R.id.btn_confirm), positiveText, positiveListener, BUTTON_POSITIVE);
			bind(dialog, (Button) view.findViewById(R.id.btn_cancel), negativeText, negativeListener, BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private static void bind(final Dialog dialog, Button button, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button without a listener still shows its text but does nothing when
					// clicked.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
