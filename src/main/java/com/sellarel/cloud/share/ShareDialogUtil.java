/*
 * Shows a result dialog for share or invite outcomes. displayDialog inflates one template, picks
 * the text and icon from the type code, and returns the dialog already shown. The dialog's only
 * button dismisses it and closes the host activity.
 */
package com.sellarel.cloud.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class ShareDialogUtil {

	private static Dialog dialog = null;

	public final static int TYPE_CANCEL = 0;

	/**
	 * 分享成功
	 */
	public final static int TYPE_SHARE_COMFIRM = 1;
	/**
	 * 邀请成功
	 */
	public final static int TYPE_INVITE_COMFIRM = 2;
	/**
	 * 分享失败
	 */
	public final static int TYPE_SHARE_FAIL = 3;
	/**
	 * 邀请失败
	 */
	public final static int TYPE_INVITE_FAIL = 4;

	public static Dialog displayDialog(final Context context, int type, boolean isAcceptInvite) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_template, null);

		ImageView iconImg = (ImageView) view.findViewById(com.sellarel.subscribe.R.id.iv_icon);
		TextView declareTv = (TextView) view.findViewById(R.id.tv_declare);

		// A type outside the five constants matches no case, so the template's own text and icon
		// stay as inflated.
		switch (type) {
		case TYPE_CANCEL:
			declareTv.setText(R.string.cancel);
			iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_cancel));
			break;
		case TYPE_INVITE_COMFIRM:
			iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.testresultsview_ic_done));
			declareTv.setText(R.string.invite_info_success);
			
			break;
		case TYPE_INVITE_FAIL:
			declareTv.setText(R.string.invite_info_fail);
			iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_fail));
			break;
		case TYPE_SHARE_COMFIRM:
			declareTv.setText(R.string.share_info_success);
			iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.testresultsview_ic_done));
			break;
		case TYPE_SHARE_FAIL:
			declareTv.setText(R.string.share_info_fail);
			iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.public_share_ic_fail));
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back presses and outside taps do nothing; the confirm button is the
		// only way to close it.
		builder.setCancelable(false);
		builder.setPositiveButton(com.sellarel.profile.R.string.action_confirm, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing happens only when the context is a FragmentActivity; with any other
				// context the dialog just closes.
				if(context instanceof FragmentActivity)
					((FragmentActivity)context).finish();
			}
		});
		builder.setView(view);

		// Shown before it is returned, so callers get a visible dialog and need not call show
		// again.
		Dialog dialog = builder.create();
		dialog.show();

		return dialog;
	}
}
