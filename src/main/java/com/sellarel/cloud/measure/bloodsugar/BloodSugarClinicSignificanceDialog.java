/*
 * Shows a full-screen dialog, anchored to the bottom, with a toolbar holding a back button above a
 * web view that loads the page a KnowledgeCreator supplies. The constructor builds the whole
 * dialog at once: onCreateDialog creates the Dialog and sets its content from createView, which
 * first inflates the toolbar through initActionBar. The back button is routed through onClick,
 * which dismisses the dialog only while it is showing.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.measure.KnowledgeCreator;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.medication.R;

public class BloodSugarClinicSignificanceDialog implements View.OnClickListener {

	private Context context;
	/**
	 * Inflated toolbar. createView must call initActionBar before adding it, or addView would get
	 * null.
	 */
	private View actionBarView;
	private KnowledgeCreator knowledgeCreator;

	private Dialog dialog;

	public BloodSugarClinicSignificanceDialog(Context context, KnowledgeCreator creator) {
		this.context = context;
		this.knowledgeCreator = creator;
		onCreateDialog();
	}

	private void initActionBar() {
		// Inflated with no parent so that createView can add it to its own LinearLayout.
		actionBarView = LayoutInflater.from(context).inflate(R.layout.tool_bar_image, null);
		ImageButton ib_actionbar_left = (ImageButton) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ib_actionbar_left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		ib_actionbar_left.setOnClickListener(this);
		TextView tvActionRight = (TextView) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tvActionRight.setText(com.sellarel.mcloud.kidney.R.string.blood_glucose);
	}

	private View createView() {
		initActionBar();
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(actionBarView);
		CloudWebView cloudWebView = new CloudWebView(context);
		// Falls back to a fixed default address when the creator is null or its webUrl is empty,
		// so loadUrl never gets an empty string.
		cloudWebView.loadUrl(knowledgeCreator == null ? "www.vendor.example" : TextUtils.isEmpty(knowledgeCreator.webUrl()) ? "www.vendor.example" : knowledgeCreator.webUrl());
		linearLayout.addView(cloudWebView);
		return linearLayout;
	}

	@SuppressWarnings("deprecation")
	private void onCreateDialog() {
		dialog = new Dialog(context, com.sellarel.mcloud.kidney.R.style.DialogStyleBottomFullScreen);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		// The back key can cancel the dialog, but touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(createView());
		// Clearing the decor padding and setting MATCH_PARENT after setContentView lets the
		// content fill the window edge to edge.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	private String getDelacreText() {
		return CloudApplication.convertString(com.sellarel.mcloud.kidney.R.string.context_blood_glucose);
	}
}
