/*
 * Builds a bottom-anchored, full-screen dialog that shows the electrode-pad usage instructions.
 * Its action bar's back button dismisses it. The constructor builds the dialog at once, so show()
 * only has to display it.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class ExplanationsetDialog {
	private Context context;

	Dialog dialog;

	public ExplanationsetDialog(Context context) {
		this.context = context;
		onCreateDialog();

	}

	/**
	 * The title and back-button IDs and the back icon come from another module's R class, which
	 * the inflated layout must contain.
	 */
	private View createView() {
		View v = ScrollView.inflate(context,
				R.layout.fragment_ecg_connect_explanationset, null);
		TextView actionbar_title = (TextView) v
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		ImageButton actionbar_left = (ImageButton) v
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		actionbar_title.setText("电极片使用说明");
		actionbar_left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		actionbar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guarded so a click while the dialog is already closed does nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		return v;
	}

	private void onCreateDialog() {
		dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
		Window win = dialog.getWindow();
		// The back key closes the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		View view = createView();
		dialog.setContentView(view);
		// Zero decor padding together with MATCH_PARENT on both axes, applied after
		// setContentView, makes the window fill the screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
}
