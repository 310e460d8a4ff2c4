/*
 * Preview dialog for sharing with a contact. The page is created once through the share proxy
 * factory and kept in the fragment, so a recreated dialog reuses it. Send chains two tasks: the
 * page first requests a share link, and on success sends a message carrying that link to the
 * contact. Each outcome ends in a success or failure dialog.
 */
package com.sellarel.cloud.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.ProxyFactory;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

/**
 * 分享给联系人前的预览：显示分享的页面（TemporaryData的"share_type"、"measure_type"），确认后取得分享链接，
 * 以聊天卡片发给"share_carried"中选中的联系人，结果以对话框告知，确认后关闭分享界面。
 */
public class ShareDetailPageFragment extends DialogFragment {

	/** 分享的页面：首次预览时由TemporaryData取得（取后即移除），此后每次预览沿用 */
	private CloudShareDialogPage mPage;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		// The contact must be stored under "share_carried" before the dialog is built, because the
		// title reads its display name.
		final ContactPerson person = (ContactPerson) TemporaryData.get("share_carried");
		if (mPage == null) {
			// A missing share_type falls back to 0. measure_type is passed on as whatever object
			// was stored.
			int shareType = TemporaryData.containsKey("share_type") ? (Integer) TemporaryData.get("share_type") : 0;
			mPage = (CloudShareDialogPage) ProxyFactory.getFactory(11).createDetailPage(activity, shareType, TemporaryData.get("measure_type"));
		}
		// A final local copy lets the nested click listeners capture the page.
		final CloudShareDialogPage page = mPage;
		return new AlertDialog.Builder(activity).setTitle(getString(R.string.share_to_friend, person.getDisplayName()))
				.setView(page.getView()).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.mail_send, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						page.doShareWithUrl(new TaskHost() {

							@Override
							public void onPostExecute(int taskType, BaseResult result) {
								super.onPostExecute(taskType, result);
								// A failed link request ends the chain, so no message is sent.
								if (result.getErrorCode() != 0) {
									ShareDialogUtil.displayDialog(activity, ShareDialogUtil.TYPE_SHARE_FAIL, false);
									return;
								}
								// The cast assumes the link task returns a network result. A
								// missing url gives optString's empty string, which is still sent.
								String url = ((NetworkClientResult) result).getResponseResult().optString("url");
								page.doSendShareMessage(new TaskHost() {

									@Override
									public void onPostExecute(int taskType, BaseResult result) {
										super.onPostExecute(taskType, result);
										ShareDialogUtil.displayDialog(activity, result.getErrorCode() == 0 ? ShareDialogUtil.TYPE_SHARE_COMFIRM
												: ShareDialogUtil.TYPE_SHARE_FAIL, false);
									}
								}, person, url);
							}
						});
					}
				}).create();
	}
}
